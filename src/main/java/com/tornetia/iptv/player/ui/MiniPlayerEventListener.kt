/*
 * Media3 listener for the mini preview player that reacts to playback ending and to player errors.
 * Both paths can pass the shared source state to switchToNextMiniSource. The error path reports a
 * reason string to registerMiniFailure, and a first fall behind the live window re-prepares at the
 * default position instead of switching. The MutableState fields are held by reference, so changes
 * to the index, the nonce and the counters are seen outside the listener. miniPreviewDisabled
 * blocks switching on the error paths only.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.tornetia.iptv.player.logging.AppLog

class MiniPlayerEventListener internal constructor(
    private val activePlaybackUrl: String,
    private val sourceIndex: MutableState<Int>,
    private val playbackCandidates: List<String>,
    private val activePlaybackUrlRaw: String,
    private val behindLiveRecoveryCount: MutableState<Int>,
    private val recoveryStep: MutableState<Int>,
    private val reloadNonce: MutableState<Int>,
    private val registerMiniFailure: (String) -> Unit,
    private val player: ExoPlayer,
    private val miniPreviewDisabled: MutableState<Boolean>,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Only STATE_ENDED is handled. An ended stream moves to the next candidate without calling
        // registerMiniFailure.
        if (playbackState == Player.STATE_ENDED) {
            AppLog.i(
                "LatiinX-Playback",
                "mini ended index=${sourceIndex.value} url=$activePlaybackUrl"
            )
            switchToNextMiniSource(playbackCandidates, activePlaybackUrlRaw, behindLiveRecoveryCount, recoveryStep, reloadNonce, sourceIndex)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        val behindLive = isMiniBehindLiveWindow(error)
        if (behindLive) {
            // The count lives in shared state and is not reset here. For example, the first
            // behind-live error makes it 1 and re-seeks, and the second makes it 2 and switches
            // source.
            behindLiveRecoveryCount.value = behindLiveRecoveryCount.value + 1
            AppLog.w(
                "LatiinX-Playback",
                "mini behind-live-window recover index=${sourceIndex.value} count=${behindLiveRecoveryCount.value} url=$activePlaybackUrl"
            )
            // First fall-behind: jump back to the live edge; repeated ones move on to the next source
            if (behindLiveRecoveryCount.value <= 1) {
                registerMiniFailure("behind_live_window")
                // runCatching swallows any exception from seeking or preparing, so this path still
                // returns without switching.
                runCatching {
                    player.seekToDefaultPosition()
                    player.prepare()
                }
                return
            }
            registerMiniFailure("behind_live_window_loop")
            // The flag is read after registerMiniFailure runs, so a disable made during that call
            // is already seen here.
            if (miniPreviewDisabled.value) return
            switchToNextMiniSource(playbackCandidates, activePlaybackUrlRaw, behindLiveRecoveryCount, recoveryStep, reloadNonce, sourceIndex)
            return
        }
        // Any other error is logged with its message and registered as "error". It then moves on
        // to the next source unless the preview is disabled.
        AppLog.w(
            "LatiinX-Playback",
            "mini error recoverable index=${sourceIndex.value} url=$activePlaybackUrl msg=${error.message}"
        )
        registerMiniFailure("error")
        if (miniPreviewDisabled.value) return
        switchToNextMiniSource(playbackCandidates, activePlaybackUrlRaw, behindLiveRecoveryCount, recoveryStep, reloadNonce, sourceIndex)
    }
}
