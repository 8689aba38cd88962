/*
 * Second next-episode action with the same steps as PlayNextEpisodeAction: hide the prompt, emit
 * progress with the final flag set to true, then start the next episode.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class PlayNextEpisodeAltAction(
    private val showNextEpisodePrompt: MutableState<Boolean>,
    private val isLivePlayback: Boolean,
    private val playbackEnded: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer?,
    private val onVodProgress: (Long, Long, Boolean) -> Unit,
    private val playbackPositionMs: MutableState<Long>,
    private val playbackDurationMs: MutableState<Long>,
    private val onPlayNextEpisode: () -> Unit
) : () -> Unit {
    override fun invoke() {
        showNextEpisodePrompt.value = false
        // The progress call comes before the switch, so the position and duration states still
        // describe the current episode.
        emitVodProgress(isLivePlayback, exoPlayer, onVodProgress, playbackPositionMs, playbackDurationMs, playbackEnded, true)
        onPlayNextEpisode()
    }
}
