/*
 * Keyboard submit action for the login form that clears focus and then passes the current user and
 * password to the submit callback.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

class LoginSubmitAction(
    private val focusManager: FocusManager,
    private val onSubmit: (String, String) -> Unit,
    private val userState: MutableState<String>,
    private val passState: MutableState<String>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        // Focus is cleared before the credentials are submitted.
        focusManager.clearFocus()
        onSubmit(userState.value, passState.value)
    }
}
