/*
 * Callable that closes the EPG sheet and hides the overlay controls, setting both shared flags to
 * false.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class HideEpgSheetAndOverlay(
    private val showEpgSheet: MutableState<Boolean>,
    private val showOverlayControls: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showEpgSheet.value = false
        showOverlayControls.value = false
    }
}
