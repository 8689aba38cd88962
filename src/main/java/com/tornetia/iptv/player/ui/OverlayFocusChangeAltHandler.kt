/*
 * Focus callback for the overlay controls that copies the focus flag into shared state and counts
 * each gain of focus.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class OverlayFocusChangeAltHandler(
    private val overlayControlsFocused: MutableState<Boolean>,
    private val overlayControlsInteractionTick: MutableState<Int>
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        overlayControlsFocused.value = focused
        // Only gaining focus counts as interaction, so losing it leaves the tick as it was.
        if (focused) overlayControlsInteractionTick.value += 1
    }
}
