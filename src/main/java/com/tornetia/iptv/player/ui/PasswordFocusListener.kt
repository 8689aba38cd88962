/*
 * When the password field gains focus, launches a coroutine that scrolls the field into view.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PasswordFocusListener(
    private val scope: CoroutineScope,
    private val requester: BringIntoViewRequester,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        // bringIntoView suspends, so it needs a coroutine from the given scope. Losing focus
        // triggers nothing.
        if (state.isFocused) scope.launch { scrollPasswordIntoView(requester) }
    }
}
