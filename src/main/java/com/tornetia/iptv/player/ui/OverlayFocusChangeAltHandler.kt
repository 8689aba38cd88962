package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class OverlayFocusChangeAltHandler(
    private val overlayControlsFocused: MutableState<Boolean>,
    private val overlayControlsInteractionTick: MutableState<Int>
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        overlayControlsFocused.value = p1
        // Only gaining focus counts as interaction. Losing focus sets the flag but leaves the tick
        // unchanged.
        if (p1) overlayControlsInteractionTick.value += 1
    }
}
