/*
 * Keyboard action for the login form that moves focus to the element below the current one and
 * ignores the scope it receives.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

class AccessLoginNextFocusAction(private val focusManager: FocusManager) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        // Down moves focus spatially, so the target depends on the layout order of the fields.
        focusManager.moveFocus(FocusDirection.Down)
    }
}
