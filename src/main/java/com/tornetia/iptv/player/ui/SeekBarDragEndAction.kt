/*
 * Ends a seek-bar drag by applying the pending position that the drag handler stored, and then
 * clears the drag flag.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class SeekBarDragEndAction(
    private val draggingSeekBar: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer?,
    private val pendingSeekPositionMs: MutableState<Long>,
    private val playbackPositionMs: MutableState<Long>
) : () -> Unit {
    override fun invoke() {
        // The seek is applied only if a drag was in progress, so a stray end event does not jump
        // to an old pending value.
        if (draggingSeekBar.value) {
            if (exoPlayer != null) exoPlayer.seekTo(pendingSeekPositionMs.value)
            // The shown position is updated even with no player, so the bar stays where the user
            // released it.
            playbackPositionMs.value = pendingSeekPositionMs.value
        }
        // The flag is cleared in every case.
        draggingSeekBar.value = false
    }
}
