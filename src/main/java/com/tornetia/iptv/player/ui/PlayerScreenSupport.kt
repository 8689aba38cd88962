package com.tornetia.iptv.player.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import java.util.Locale

/**
 * Reports VOD progress (position, duration, completed) from the player, or from the last known
 * states when there is no player. Live playback reports nothing.
 */
internal fun emitVodProgress(
    isLivePlayback: Boolean,
    exoPlayer: ExoPlayer?,
    onVodProgress: (Long, Long, Boolean) -> Unit,
    playbackPositionMs: MutableState<Long>,
    playbackDurationMs: MutableState<Long>,
    playbackEnded: MutableState<Boolean>,
    completed: Boolean,
) {
    if (isLivePlayback) return
    val positionMs = exoPlayer?.currentPosition?.takeIf { it >= 0L } ?: playbackPositionMs.value
    val durationMs = exoPlayer?.duration?.takeIf { it > 0L } ?: playbackDurationMs.value
    playbackPositionMs.value = positionMs
    if (durationMs > 0L) playbackDurationMs.value = durationMs
    onVodProgress(positionMs, durationMs, completed || playbackEnded.value)
}

/** Sets the orientation of the activity behind [context], if there is one. */
internal fun setRequestedOrientation(context: Context, orientation: Int) {
    var current: Context? = context
    while (current is ContextWrapper) {
        if (current is Activity) {
            current.requestedOrientation = orientation
            return
        }
        current = current.baseContext
    }
}

/** "H:MM:SS", or "MM:SS" under an hour; negative values count as 0. */
internal fun formatLivePlaybackClock(positionMs: Long): String {
    val totalSeconds = positionMs.coerceAtLeast(0L) / 1000L
    val hours = totalSeconds / 3600L
    val minutes = (totalSeconds % 3600L) / 60L
    val seconds = totalSeconds % 60L
    return if (hours > 0L) {
        String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }
}
