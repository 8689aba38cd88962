/*
 * Connects a libVLC MediaPlayer's events to the live player's Compose state as the body of a
 * DisposableEffect, and adds a watchdog that restarts the stream after an unexpected end. Each run
 * compares the URL stored in the one-slot vlcListenerUrl array with the active URL, installs a
 * fresh event listener, and returns a disposer that detaches it. Events are moved onto the main
 * looper before they touch state. Buffering and Playing drive the overlay state, reset the
 * recovery counters and apply a pending resume seek. EndReached triggers a rate-limited reload,
 * and EncounteredError stops the player. All counters and timestamps are caller-owned MutableState
 * holders, so they outlive each effect run.
 */
package com.tornetia.iptv.player.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.media3.common.Player

import com.tornetia.iptv.player.data.LiveEngineHintStore
import com.tornetia.iptv.player.logging.AppLog

import kotlin.collections.ArrayDeque

import org.videolan.libvlc.MediaPlayer

/**
 * Invoked as a DisposableEffect block, so it runs again whenever the effect's keys change, and the
 * previous run's disposer runs first.
 */
internal class LiveVlcDisposableEffect(
    private val useVlcForLive: Boolean,
    private val liveVlcPlayer: MediaPlayer?,
    private val vlcListenerUrl: Array<String>,
    private val activePlaybackUrl: String,
    private val isTvDevice: Boolean,
    private val livePlaybackState: MutableState<Int>,
    private val liveIsPlaying: MutableState<Boolean>,
    private val currentStreamId: String,
    private val vlcLastRestartRealtimeMs: MutableState<Long>,
    private val vlcQuickRestartCount: MutableState<Int>,
    private val vlcWatchdogLastRestartMs: MutableState<Long>,
    private val liveReloadNonce: MutableState<Int>,
    private val liveRequestNonce: MutableState<Int>,
    private val liveChannelSession: LiveChannelSession,
    private val vlcDecoderFaults: DecoderFaultEpisodes,
    private val isAmlogicDevice: Boolean,
    private val registerSourceDownSignal: (String, Int) -> Unit,
    private val trySwitchLiveSource: () -> Boolean,
    private val context: Context,
    private val liveLastBufferingPercent: MutableState<Float>,
    private val vlcBufferPlateauSinceMs: MutableState<Long>,
    private val liveLastProgressRealtimeMs: MutableState<Long>,
    private val liveBufferedMs: MutableState<Long>,
    private val liveRecoveryStep: MutableState<Int>,
    private val vlcBufferDropCount: MutableState<Int>,
    private val vlcStallRestartCount: MutableState<Int>,
    private val vlcLastAudioProgressRealtimeMs: MutableState<Long>,
    private val sourceDownSignalCount: MutableState<Int>,
    private val vlcRelaunchTimes: ArrayDeque<Long>,
    private val vlcGaveUpAtMs: LongArray,
    private val engineHints: LiveEngineHintStore,
    private val livePositionMs: MutableState<Long>,
    private val liveSourceIndex: MutableState<Int>,
    private val engineAutoAllowed: Boolean,
    private val vlcFallbackStreamIds: SnapshotStateList<String>,
    private val exoPreferredStreamIds: SnapshotStateList<String>,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
            // When VLC is not the live engine or no player exists, nothing is registered and
            // disposing does nothing.
            if (!useVlcForLive) return scope.onDispose { }
            val player = liveVlcPlayer ?: return scope.onDispose { }
            // The array slot still holds the URL from the previous run, so this check spots a
            // rebind onto a stream that is already playing.
            if (player.isPlaying && vlcListenerUrl[0] == activePlaybackUrl) {
                // Same live stream is already playing: only rebind callbacks and mark it as ready (3).
                livePlaybackState.value = Player.STATE_READY
                liveIsPlaying.value = true
            }
            // Remember the URL for the next effect run's comparison.
            vlcListenerUrl[0] = activePlaybackUrl
            val mainHandler = Handler(Looper.getMainLooper())
            // Two restarts within this window count as quick ones, for example 45 s on TV and 35 s
            // elsewhere.
            val vlcQuickRestartWindowMs = if (isTvDevice) 45000L else 35000L
            val vlcMaxQuickRestartsPerEpisode = 3
            // TV allows 2 quick restarts and other devices allow 3. Trace on TV: the first call
            // sees no earlier restart and sets the count to 0, then reloads. A second call within
            // 45 s sets the count to 1 and reloads. A third call sets it to 2 and is refused.
            val vlcWatchdogMaxQuickRestarts = if (isTvDevice) 2 else vlcMaxQuickRestartsPerEpisode

            // Returns true when a reload was requested and false when the quick-restart budget is
            // used up.
            val attemptQuietVlcRestart: (String) -> Boolean = { reason ->
                val nowRealtimeMs = SystemClock.elapsedRealtime()
                if (vlcWatchdogLastRestartMs.value > 0L && (nowRealtimeMs - vlcWatchdogLastRestartMs.value) <= vlcQuickRestartWindowMs) {
                    vlcQuickRestartCount.value++
                } else {
                    vlcQuickRestartCount.value = 0
                }
                if (vlcQuickRestartCount.value >= vlcWatchdogMaxQuickRestarts) {
                    // A refusal leaves the last-restart time unchanged, so more calls inside the
                    // window keep raising the count until the window passes or full buffering or
                    // Playing resets it.
                    false
                } else {
                    vlcWatchdogLastRestartMs.value = nowRealtimeMs
                    vlcLastRestartRealtimeMs.value = nowRealtimeMs
                    // Bumping both nonces is how the reload is requested from whatever observes
                    // them; the player is not touched here.
                    liveReloadNonce.value++
                    liveRequestNonce.value++
                    AppLog.w("LatiinX-Playback", "VLC_WATCHDOG reload reason=$reason id=$currentStreamId url=${activePlaybackUrl.take(72)}")
                    true
                }
            }   // closes attemptQuietVlcRestart

            // VLC events may arrive off the main thread; Compose state writes are hopped to [mainHandler] first.
            fun handleVlcEvent(event: MediaPlayer.Event) {
                val runner = Runnable {
                    when (event.type) {
                        MediaPlayer.Event.Buffering -> {
                            // Any buffering counts as losing the first frame, so the overlay goes
                            // back to buffering until Playing arrives.
                            liveChannelSession.clearFirstFrame()
                            livePlaybackState.value = Player.STATE_BUFFERING
                            liveIsPlaying.value = false
                            val buffPct = event.buffering
                            val nowRt = SystemClock.elapsedRealtime()
                            liveLastBufferingPercent.value = buffPct
                            // The first buffering below 99% more than 12 s after the last
                            // progress marks when this stall began; later events keep that time.
                            if (
                                buffPct < 99f &&
                                liveBufferedMs.value <= 0L &&
                                liveLastProgressRealtimeMs.value > 0L &&
                                (nowRt - liveLastProgressRealtimeMs.value) > 12000L
                            ) {
                                // Example: progress was last seen at 100000 ms and buffering
                                // reports 40% at 113000 ms, 13 s later, so liveBufferedMs becomes
                                // 113000. It keeps that value until buffering reaches 99% or
                                // Playing clears it.
                                liveBufferedMs.value = nowRt
                            }
                            // Reaching 99% while opening ends the opening phase and applies the
                            // saved resume position once.
                            if (liveChannelSession.isOpening() && buffPct >= 99f) {
                                liveChannelSession.clearOpeningFlag()

                                val restored = liveChannelSession.seekOnFirstPlay
                                // Zeroing the field consumes the seek, so a later Playing event
                                // cannot seek a second time.
                                liveChannelSession.seekOnFirstPlay = 0L
                                // Positions of 3 s or less are dropped; for example, 2500 ms
                                // leaves playback at its start.
                                if (restored > 3_000L) {
                                    player.time = restored
                                    livePositionMs.value = restored
                                }
                            }
                            // A full buffer counts as healthy progress and resets every recovery
                            // counter, the relaunch history and the give-up time, so the watchdog
                            // starts from scratch.
                            if (buffPct >= 99f) {
                                liveLastProgressRealtimeMs.value = nowRt
                                liveBufferedMs.value = 0L

                                // -1 marks that no buffer plateau is being timed.
                                vlcBufferPlateauSinceMs.value = -1L
                                liveRecoveryStep.value = 0

                                vlcQuickRestartCount.value = 0

                                vlcBufferDropCount.value = 0

                                vlcStallRestartCount.value = 0

                                vlcLastAudioProgressRealtimeMs.value = nowRt

                                sourceDownSignalCount.value = 0
                                vlcRelaunchTimes.clear()
                                // The single-element array works as a shared mutable slot, and 0
                                // clears the recorded give-up time.
                                vlcGaveUpAtMs[0] = 0L
                            }
                        }
                        MediaPlayer.Event.Playing -> {
                            // Time and chapter are read synchronously from the player at the
                            // moment the event is handled on the main thread.
                            val rawPlayTime = player.time
                            val chapter = player.chapter
                            if (liveChannelSession.isOpening() && (rawPlayTime == 0L || chapter < 0)) {
                                // Some VLC builds can emit a premature Playing callback while title/time
                                // are not ready yet. Ignore it so overlay doesn't flip to "Playing" too early.
                                return@Runnable

                            }
                            liveChannelSession.clearFirstFrame()
                            livePlaybackState.value = Player.STATE_READY
                            liveIsPlaying.value = true
                            // The opening flag is cleared only after the premature-callback check
                            // above, so an ignored Playing leaves opening in effect.
                            liveChannelSession.clearOpeningFlag()
                            vlcQuickRestartCount.value = 0
                            liveBufferedMs.value = 0L
                            vlcBufferPlateauSinceMs.value = -1L
                            liveRecoveryStep.value = 0

                            val pendingSeekMs = liveChannelSession.seekOnFirstPlay
                            if (pendingSeekMs > 3_000L) {
                                player.time = pendingSeekMs
                                livePositionMs.value = pendingSeekMs
                            }
                            // The pending seek is cleared even when it was 3 s or less and so was
                            // not applied.
                            liveChannelSession.seekOnFirstPlay = 0L
                            // Decode health is recorded only when automatic engine choice is
                            // allowed; otherwise earlier faults for this stream stay in place.
                            if (engineAutoAllowed) {
                                markVlcDecodeOk(engineHints, currentStreamId)
                                liveChannelSession.markVlcDecodeHealthy()
                                vlcDecoderFaults.clear(currentStreamId)
                            }
                        }
                        MediaPlayer.Event.EndReached -> {
                            // Spurious EndReached can arrive while the stream is still opening.
                            if (liveChannelSession.isOpening()) {
                                return@Runnable
                            }
                            livePlaybackState.value = Player.STATE_ENDED
                            liveIsPlaying.value = false
                            // If the restart budget is spent, no reload is requested and the state
                            // stays ENDED.
                            attemptQuietVlcRestart("EndReached")
                        }
                        MediaPlayer.Event.EncounteredError -> {
                            livePlaybackState.value = Player.STATE_IDLE
                            liveIsPlaying.value = false
                            // Stop only when VLC still reports playing.
                            if (player.isPlaying) {
                                player.stop()
                            }
                            if (engineAutoAllowed) {
                                trySwitchLiveSource()
                            }
                        }
                    }
                }
                // On the main thread the handler runs straight away, which keeps state changes in
                // event order with no posting delay.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    runner.run()
                } else {
                    mainHandler.post(runner)
                }
            }   // closes handleVlcEvent fun

            // Replaces any listener from an earlier run, so only the current effect's closures
            // receive events.
            player.setEventListener { event -> handleVlcEvent(event) }
            return scope.onDispose {
                // Queued runnables are dropped first, so events posted for a disposed stream can
                // no longer write state, and then the listener is detached.
                mainHandler.removeCallbacksAndMessages(null)
                player.setEventListener(null)
            }
        }
}
