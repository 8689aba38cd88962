/*
 * Focus callback that writes whether the overlay controls hold focus and raises the interaction
 * tick each time they gain it.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class OverlayFocusChangeHandler(
    private val overlayControlsFocused: MutableState<Boolean>,
    private val overlayControlsInteractionTick: MutableState<Int>
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        overlayControlsFocused.value = focused
        // A false value only clears the flag, so the tick counts focus gains and not losses.
        if (focused) overlayControlsInteractionTick.value += 1
    }
}
