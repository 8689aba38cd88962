/*
 * Callable run when a recommendation is chosen. It closes the recommendations sheet first. For
 * non-live playback it then emits VOD progress built from the player and the shared position,
 * duration and ended state. Only after that does it pass the id on, so the progress report always
 * comes before the recommendation is opened.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class OpenRecommendation(
    private val isLivePlayback: Boolean,
    private val onOpenRecommendation: (String) -> Unit,
    private val showRecommendationsSheet: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val onVodProgress: (Long, Long, Boolean) -> Unit,
    private val playbackPositionMs: MutableState<Long>,
    private val playbackDurationMs: MutableState<Long>,
    private val playbackEnded: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(recommendationId: String) {
        showRecommendationsSheet.value = false
        if (!isLivePlayback) {
            // This runs only when isLivePlayback is false, so that is the value passed here; the
            // trailing false goes as the last argument.
            emitVodProgress(
                isLivePlayback,
                exoPlayer,
                onVodProgress,
                playbackPositionMs,
                playbackDurationMs,
                playbackEnded,
                false,
            )
        }
        // This runs last, after the sheet is hidden and any progress has been emitted.
        onOpenRecommendation(recommendationId)
    }
}
