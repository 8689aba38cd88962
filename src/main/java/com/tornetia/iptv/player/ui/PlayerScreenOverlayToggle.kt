/*
 * Tap handler that hides the overlay controls if they are visible, or otherwise reveals them by
 * calling revealOverlayControls with false.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class PlayerScreenOverlayToggle(
    private val revealOverlayControls: (Boolean) -> Unit,
    private val showOverlayControls: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (showOverlayControls.value) {
            showOverlayControls.value = false
        } else {
            revealOverlayControls(false)
        }
    }
}
