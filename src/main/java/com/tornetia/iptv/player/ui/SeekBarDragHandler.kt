package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class SeekBarDragHandler(
    private val effectiveDurationMs: Long,
    private val draggingSeekBar: MutableState<Boolean>,
    private val pendingSeekPositionMs: MutableState<Long>
) : (Float) -> Unit {
    override fun invoke(fraction: Float) {
        draggingSeekBar.value = true
        // fraction is the share of the duration, e.g. 0.25 of 600000 ms gives 150000. Negative results
        // clamp to 0.
        pendingSeekPositionMs.value = (fraction * effectiveDurationMs).toLong().coerceAtLeast(0L)
    }
}
