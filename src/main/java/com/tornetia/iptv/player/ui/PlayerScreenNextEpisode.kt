/*
 * Handles the play-next-episode action by hiding the prompt, reporting final VOD progress, and
 * then starting the next episode.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerScreenNextEpisode(
    private val onPlayNextEpisode: () -> Unit,
    private val showNextEpisodePrompt: MutableState<Boolean>,
    private val isLivePlayback: Boolean,
    private val exoPlayer: ExoPlayer,
    private val onVodProgress: (Long, Long, Boolean) -> Unit,
    private val playbackPositionMs: MutableState<Long>,
    private val playbackDurationMs: MutableState<Long>,
    private val playbackEnded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNextEpisodePrompt.value = false
        // Progress is reported before onPlayNextEpisode runs, so the current episode's position
        // and duration are captured before the next one loads; the trailing true goes straight to
        // emitVodProgress.
        emitVodProgress(
            isLivePlayback,
            exoPlayer,
            onVodProgress,
            playbackPositionMs,
            playbackDurationMs,
            playbackEnded,
            true
        )
        onPlayNextEpisode()
    }
}
