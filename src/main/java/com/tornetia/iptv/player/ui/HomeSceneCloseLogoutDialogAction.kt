package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class HomeSceneCloseLogoutDialogAction(
    private val showLogoutDialogState: MutableState<Boolean>
) : () -> Unit {
    /**
     * Hides the logout dialog; it never sets the flag back to true.
     */
    override fun invoke() {
        showLogoutDialogState.value = false
    }
}
