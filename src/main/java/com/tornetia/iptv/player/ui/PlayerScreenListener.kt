/*
 * Turns ExoPlayer callbacks into Compose state for the player screen, with separate handling for
 * live and VOD playback. Each callback writes straight into caller-owned MutableState values and
 * counters. Reloads are never started here: they are requested by incrementing the live or VOD
 * nonce states. Live errors go through a fixed recovery chain: behind-live-window reload,
 * clustered audio discontinuities, decoder-fault episodes, the caller's fallback callback, a
 * source switch, and finally a source-down signal. Recoverable VOD errors get up to two
 * resume-position retries before the source is reported down.
 */
package com.tornetia.iptv.player.ui

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer

import com.tornetia.iptv.player.data.LiveEngineHintStore
import com.tornetia.iptv.player.logging.AppLog

import kotlin.collections.ArrayDeque
import kotlin.jvm.internal.Ref

/**
 * Every counter, flag and timestamp it touches is passed in by the caller as MutableState,
 * Ref.BooleanRef, SnapshotStateList, ArrayDeque or LongArray, so the listener holds only
 * references and keeps no state of its own.
 */
internal class PlayerScreenListener(
    private val isLivePlayback: Boolean,
    private val currentStreamId: String,
    private val player: ExoPlayer,
    private val useVlcForLive: Boolean,
    private val firstReadySeen: Ref.BooleanRef,
    private val exoDecoderFaults: DecoderFaultEpisodes,
    private val registerExoLiveIssueAndMaybeFallback: (String) -> Boolean,
    private val trySwitchLiveSource: () -> Boolean,
    private val context: Context,
    private val playbackEnded: MutableState<Boolean>,
    private val livePlaybackState: MutableState<Int>,
    private val liveIsPlaying: MutableState<Boolean>,
    private val liveBufferedMs: MutableState<Long>,
    private val livePositionMs: MutableState<Long>,
    private val exoReadySinceRealtimeMs: MutableState<Long>,
    private val mobileRestoreCount: MutableState<Int>,
    private val sourceDownSignalCount: MutableState<Int>,
    private val defaultTrackPrefsApplied: MutableState<Boolean>,
    private val vodPlaybackState: MutableState<Int>,
    private val vodBufferedPercent: MutableState<Int>,
    private val vodErrorRetryCount: MutableState<Int>,
    private val vodPlaybackStartRealtimeMs: MutableState<Long>,
    private val liveReloadNonce: MutableState<Int>,
    private val liveRequestNonce: MutableState<Int>,
    private val playbackDurationMs: MutableState<Long>,
    private val isPlaying: MutableState<Boolean>,
    private val vodFirstFrameRendered: MutableState<Boolean>,
    private val activePlaybackUrl: String,
    private val isTvDevice: Boolean,
    private val lifecycleOwner: LifecycleOwner,
    private val liveChannelSession: LiveChannelSession,
    private val isFireTv: Boolean,
    private val fireRecoveryOn: Boolean,
    private val triggerSourceDownFallback: (String) -> Unit,
    private val liveRecoveryStep: MutableState<Int>,
    private val exoAudioSinkErrorWindowStartMs: MutableState<Long>,
    private val exoAudioSinkErrorCount: MutableState<Int>,
    private val engineAutoAllowed: Boolean,
    private val vlcFallbackStreamIds: SnapshotStateList<String>,
    private val exoPreferredStreamIds: SnapshotStateList<String>,
    private val engineHints: LiveEngineHintStore,
    private val vlcRelaunchTimes: ArrayDeque<Long>,
    private val vlcGaveUpAtMs: LongArray,
    private val liveEngine: MutableState<LiveEngine>,
    private val showOverlayControls: MutableState<Boolean>,
    private val liveOverlayTick: MutableState<Int>,
    private val playbackPositionMs: MutableState<Long>,
    private val pendingVodRetrySeekMs: MutableState<Long>,
    private val vodReloadNonce: MutableState<Int>,
    private val completionProgressReported: MutableState<Boolean>
) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
                if (isLivePlayback) Log.d("LatiinX-Playback", "exo state streamId=$currentStreamId state=$playbackState playing=${player.isPlaying}")
                // playbackEnded becomes true only on ENDED and is cleared by READY or BUFFERING;
                // IDLE leaves it as it was.
                when (playbackState) {
                    Player.STATE_READY,
                    Player.STATE_BUFFERING -> {
                        playbackEnded.value = false
                    }
                    Player.STATE_ENDED -> {
                        playbackEnded.value = true
                    }
                    else -> Unit
                }
                // Live state is mirrored only while ExoPlayer is the live engine, so the VLC path
                // keeps its own values untouched.
                if (isLivePlayback && !useVlcForLive) {
                    livePlaybackState.value = playbackState
                    liveIsPlaying.value = player.isPlaying
                    // Both positions are clamped to zero so the UI never sees a negative value.
                    liveBufferedMs.value = player.bufferedPosition.coerceAtLeast(0L)
                    livePositionMs.value = player.currentPosition.coerceAtLeast(0L)
                    if (playbackState == Player.STATE_READY) {
                        // The stamp is set once per unbroken READY stretch and cleared by any
                        // other state. Example: READY at 5000 stores 5000, BUFFERING resets it to
                        // 0, and READY again at 9000 stores 9000.
                        if (exoReadySinceRealtimeMs.value <= 0L) {
                            exoReadySinceRealtimeMs.value = SystemClock.elapsedRealtime()
                        }
                        // Primer READY: recuerda la hora para el seguimiento de fallos del decoder.
                        if (!firstReadySeen.element) {
                            firstReadySeen.element = true
                            exoDecoderFaults.lastReadyAtMs = SystemClock.elapsedRealtime()
                        }
                    } else {
                        exoReadySinceRealtimeMs.value = 0L
                    }
                    // The restore and source-down counters reset only when the stream is READY and
                    // actually playing, not when it is READY but paused.
                    if (playbackState == Player.STATE_READY && player.isPlaying) {
                        mobileRestoreCount.value = 0
                        sourceDownSignalCount.value = 0
                    }
                }
                // The flag limits the default audio and subtitle choice to the first READY of a
                // VOD item, so later READY events don't override what the user picked.
                if (!isLivePlayback && playbackState == Player.STATE_READY && !defaultTrackPrefsApplied.value) {
                    applyDefaultAudioSpanishAndDisableSubtitles(player)
                    defaultTrackPrefsApplied.value = true
                }
                if (!isLivePlayback) {
                    vodPlaybackState.value = playbackState
                    vodBufferedPercent.value = player.bufferedPercentage.coerceAtLeast(0)
                }
                // After a successful resume the retry counter goes back to zero, which allows two
                // fresh retries for later errors. The start time is stamped only if
                // onIsPlayingChanged has not already done so.
                if (!isLivePlayback && playbackState == Player.STATE_READY && player.isPlaying) {
                    vodErrorRetryCount.value = 0
                    sourceDownSignalCount.value = 0
                    if (vodPlaybackStartRealtimeMs.value <= 0L) {
                        vodPlaybackStartRealtimeMs.value = SystemClock.elapsedRealtime()
                    }
                }
                if (isLivePlayback && !useVlcForLive && playbackState == Player.STATE_ENDED) {
                    // The && short-circuits, so trySwitchLiveSource runs only if the fallback
                    // callback declines. The toast and the reload are reached only if both
                    // decline.
                    if (!registerExoLiveIssueAndMaybeFallback("ended") && !trySwitchLiveSource()) {
                        Toast.makeText(context, "Restableciendo señal...", Toast.LENGTH_SHORT).show()
                        liveReloadNonce.value = liveReloadNonce.value + 1
                        liveRequestNonce.value = liveRequestNonce.value + 1
                    }
                }
                // A duration that is not positive is stored as 0; for example, an unknown duration
                // reported as C.TIME_UNSET.
                val durationValue = player.duration
                playbackDurationMs.value = if (durationValue > 0L) durationValue else 0L
    }

    override fun onIsPlayingChanged(nowPlaying: Boolean) {
                isPlaying.value = nowPlaying
                if (isLivePlayback && !useVlcForLive) {
                    liveIsPlaying.value = nowPlaying
                    // Pausing restarts the ready-since clock, so only continuous playback counts
                    // toward it; resuming while still READY starts it again.
                    if (!nowPlaying) {
                        exoReadySinceRealtimeMs.value = 0L
                    } else if (player.playbackState == Player.STATE_READY && exoReadySinceRealtimeMs.value <= 0L) {
                        exoReadySinceRealtimeMs.value = SystemClock.elapsedRealtime()
                    }
                }
                // Whichever callback first sees VOD playing sets the start time; the <= 0 guard
                // stops a later pause and resume from moving it.
                if (!isLivePlayback && nowPlaying && vodPlaybackStartRealtimeMs.value <= 0L) {
                    vodPlaybackStartRealtimeMs.value = SystemClock.elapsedRealtime()
                }
    }

    override fun onRenderedFirstFrame() {
                if (!isLivePlayback) {
                    vodFirstFrameRendered.value = true
                    sourceDownSignalCount.value = 0
                    // A rendered first frame is treated as fully buffered for display, whatever
                    // bufferedPercentage last reported.
                    vodBufferedPercent.value = 100
                }
    }

    override fun onPlayerError(error: PlaybackException) {
                // The connection-limit check runs first for both live and VOD and returns with no
                // retry, reload or fallback.
                if (isMaxConnectionsError(error)) {
                    AppLog.w("LatiinX-Playback", "max connections reached streamId=$currentStreamId url=$activePlaybackUrl msg=${error.message}")
                    Toast.makeText(
                        context,
                        "Tu cuenta tiene el limite de conexiones simultaneas. Cierra la app en otro dispositivo e intenta de nuevo.",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                // Every path in this block returns, so the VOD retry logic below runs only when
                // the block is skipped.
                if (isLivePlayback && !useVlcForLive) {
                    if (isBehindLiveWindow(error)) {
                        AppLog.w("LatiinX-Playback", "exo behind-live-window recovery streamId=$currentStreamId url=$activePlaybackUrl msg=${error.message}")
                        // Falling behind the live window counts as neither an issue nor a source
                        // failure; the recovery step is reset and a fresh load is requested.
                        liveRecoveryStep.value = 0
                            liveReloadNonce.value = liveReloadNonce.value + 1
                            liveRequestNonce.value = liveRequestNonce.value + 1
                        return
                    }
                    if (isTvDevice && isExoAudioSinkTimestampDiscontinuity(error)) {
                        val nowAudioMs = SystemClock.elapsedRealtime()
                        // Discontinuities are counted in a 60-second window that opens at its
                        // first error. Example: errors at 0 s, 20 s and 50 s reach count 3 and
                        // trigger the VLC fallback, while an error at 70 s after a start at 0 s
                        // opens a new window with count 1.
                        if (exoAudioSinkErrorWindowStartMs.value <= 0L || nowAudioMs - exoAudioSinkErrorWindowStartMs.value > 60_000L) {
                            exoAudioSinkErrorWindowStartMs.value = nowAudioMs
                            exoAudioSinkErrorCount.value = 1
                        } else {
                            exoAudioSinkErrorCount.value = exoAudioSinkErrorCount.value + 1
                        }
                        AppLog.w("LatiinX-Playback", "exo audio discontinuity tolerated count=${exoAudioSinkErrorCount.value} streamId=$currentStreamId url=$activePlaybackUrl")
                        // The fallback's result is ignored here, and the branch returns either
                        // way, so these errors never reach the generic chain below.
                        if (exoAudioSinkErrorCount.value >= 3) {
                            fallbackCurrentLiveToVlc(
                                engineAutoAllowed, isLivePlayback, useVlcForLive, currentStreamId,
                                vlcFallbackStreamIds, exoPreferredStreamIds, isTvDevice, engineHints,
                                liveChannelSession, vlcRelaunchTimes, vlcGaveUpAtMs, activePlaybackUrl,
                                liveEngine, exoReadySinceRealtimeMs, liveRecoveryStep, liveReloadNonce,
                                liveRequestNonce, showOverlayControls, liveOverlayTick, context,
                                reason = "audio-discontinuity-cluster",
                                message = "Ajustando audio del canal..."
                            )
                        }
                        return
                    }
                    AppLog.w(
                        "LatiinX-Playback",
                        "exo live recoverable error streamId=$currentStreamId fmt=${liveUrlFormat(activePlaybackUrl)} ${describeExoFailure(error)} msg=${error.message}",
                        error.takeIf {
                            val type = (it as? ExoPlaybackException)?.type
                            type == ExoPlaybackException.TYPE_RENDERER || type == ExoPlaybackException.TYPE_UNEXPECTED
                        }
                    )
                    // Decoder faults are handled only while the screen is at least RESUMED.
                    // Otherwise they fall through to the generic chain.
                    val lifecycleResumed =
                        lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                    if (isTvDevice && lifecycleResumed && isVideoDecoderFailure(error)) {
                        // Error del decoder de video: se cuenta por episodios; con suficientes
                        // episodios se intenta pasar el canal a VLC, si no, se recarga ExoPlayer.
                        val nowDecoderMs = SystemClock.elapsedRealtime()
                        // register reports whether this fault opened a new episode. The episode
                        // and reload counts it keeps are what shouldSwitchEngine and shouldPersist
                        // read below.
                        val newEpisode = exoDecoderFaults.register(nowDecoderMs)
                        exoDecoderFaults.strongEvidence = true
                        liveChannelSession.exoDecoderErrors += 1
                        AppLog.w(
                            "LatiinX-Playback",
                            "exo video decoder error streamId=$currentStreamId episodes=${exoDecoderFaults.episodes} newEpisode=$newEpisode reloads=${exoDecoderFaults.reloads} fire=$isFireTv",
                        )
                        // With fire recovery off, decoder faults are only counted and logged, then
                        // the generic chain below handles them.
                        if (fireRecoveryOn) {
                            // A VLC fallback is attempted only when shouldSwitchEngine agrees. If
                            // it is skipped or fallbackCurrentLiveToVlc returns false, ExoPlayer
                            // is reloaded instead and the reload count goes up.
                            if (exoDecoderFaults.shouldSwitchEngine() && fallbackCurrentLiveToVlc(
                                    engineAutoAllowed, isLivePlayback, useVlcForLive, currentStreamId,
                                    vlcFallbackStreamIds, exoPreferredStreamIds, isTvDevice, engineHints,
                                    liveChannelSession, vlcRelaunchTimes, vlcGaveUpAtMs, activePlaybackUrl,
                                    liveEngine, exoReadySinceRealtimeMs, liveRecoveryStep, liveReloadNonce,
                                    liveRequestNonce, showOverlayControls, liveOverlayTick, context,
                                    reason = "video-decoder",
                                    message = "Ajustando video del canal...",
                                    persistFallback = exoDecoderFaults.shouldPersist(),
                                )
                            ) return
                            // Sin cambio de motor: recarga ExoPlayer pura.
                            exoDecoderFaults.reloads += 1
                            liveRecoveryStep.value = 0
                            liveReloadNonce.value = liveReloadNonce.value + 1
                            liveRequestNonce.value = liveRequestNonce.value + 1
                            AppLog.w("LatiinX-Playback", "exo video decoder reload streamId=$currentStreamId")
                            return
                        }
                    }
                    // The fallback callback is tried first and the source switch second; either
                    // one succeeding ends the handling.
                    if (registerExoLiveIssueAndMaybeFallback("error")) return
                    if (trySwitchLiveSource()) return
                    // This counter resets once live playback is READY and playing. Example: the
                    // first unrecovered error makes it 1 and only shows the toast; a second one
                    // before recovery makes it 2 and also triggers the source-down fallback, and
                    // the toast still shows.
                    sourceDownSignalCount.value = sourceDownSignalCount.value + 1
                    if (sourceDownSignalCount.value >= 2) {
                        triggerSourceDownFallback("live_exo_down")
                    }
                    Toast.makeText(context, "No se pudo cambiar de fuente para esta señal.", Toast.LENGTH_SHORT).show()
                    return
                }
                // At most two recoverable retries are made; the counter goes back to zero once VOD
                // is READY and playing again.
                if (isRecoverableVodSourceError(error) && vodErrorRetryCount.value < 2) {
                    // The player's own position is trusted only from 4000 ms on. Example: the
                    // player reports 1500 while the stored position is 62000, so the retry seeks
                    // to 62000; a player position of 30000 is used as is.
                    val resumeSeekMs = player.currentPosition.coerceAtLeast(0L).takeIf { it >= 4_000L }
                        ?: playbackPositionMs.value.coerceAtLeast(0L)
                    pendingVodRetrySeekMs.value = resumeSeekMs
                    vodErrorRetryCount.value = vodErrorRetryCount.value + 1
                    vodReloadNonce.value = vodReloadNonce.value + 1
                    // Clearing the ended and completion flags lets the reloaded item end and
                    // report progress again.
                    playbackEnded.value = false
                    completionProgressReported.value = false
                    AppLog.w("LatiinX-Playback", "exo vod recoverable retry count=${vodErrorRetryCount.value} seekMs=$resumeSeekMs url=$activePlaybackUrl msg=${error.message}")
                    Toast.makeText(context, "Restableciendo reproducción...", Toast.LENGTH_SHORT).show()
                    return
                }
                // Any error that reaches this point is logged as fatal and reported as the VOD
                // source being down, with no further retry.
                AppLog.e("LatiinX-Playback", "exo vod fatal error url=$activePlaybackUrl msg=${error.message}", error)
                triggerSourceDownFallback("vod_source_down")
    }
}
