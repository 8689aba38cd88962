package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class HomeSceneTvCloseAccountDialogAction(
    private val showAccountDialogState: MutableState<Boolean>
) : () -> Unit {
    /**
     * Hides the account dialog; it never sets the flag back to true.
     */
    override fun invoke() {
        showAccountDialogState.value = false
    }
}
