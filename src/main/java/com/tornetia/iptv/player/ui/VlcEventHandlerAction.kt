/*
 * Turns one libVLC player event into updates of the live-playback state, and into recovery actions
 * when playback ends or fails. Each instance wraps a single event and acts as a `() -> Unit`, so
 * it can be posted to a handler or run directly. All state lives in `MutableState` holders and
 * lists passed in, so every write here is seen by anything else that holds them. On end or error,
 * recovery tries a quiet VLC restart, then a source switch, then bumps the reload nonces. After
 * several errors it may first try to return to Exo. Delayed work goes on `mainHandler` and checks
 * its condition only when it runs.
 */
package com.tornetia.iptv.player.ui

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.media3.common.Player
import com.tornetia.iptv.player.data.LiveEngineHintStore
import com.tornetia.iptv.player.logging.AppLog
import kotlin.collections.ArrayDeque
import org.videolan.libvlc.MediaPlayer

/**
 * Procesa un evento del MediaPlayer de VLC para el reproductor en vivo:
 * actualiza el estado de reproducción y dispara reintentos, cambios de
 * fuente o la vuelta a Exo cuando VLC termina o falla.
 */
internal class VlcEventHandlerAction(
    private val event: MediaPlayer.Event,
    private val liveChannelSession: LiveChannelSession,
    private val vlcDecoderFaults: DecoderFaultEpisodes,
    private val mainHandler: Handler,
    private val player: MediaPlayer,
    private val currentStreamId: String,
    private val isTvDevice: Boolean,
    private val isAmlogicDevice: Boolean,
    private val registerSourceDownSignal: (String, Int) -> Unit,
    private val activePlaybackUrl: String,
    private val attemptQuietVlcRestart: (String) -> Boolean,
    private val trySwitchLiveSource: () -> Boolean,
    private val context: Context,
    private val livePlaybackState: MutableState<Int>,
    private val liveIsPlaying: MutableState<Boolean>,
    private val liveLastBufferingPercent: MutableState<Float>,
    private val vlcBufferPlateauSinceMs: MutableState<Long>,
    private val liveLastProgressRealtimeMs: MutableState<Long>,
    private val liveBufferedMs: MutableState<Long>,
    private val liveRecoveryStep: MutableState<Int>,
    private val vlcQuickRestartCount: MutableState<Int>,
    private val vlcBufferDropCount: MutableState<Int>,
    private val vlcStallRestartCount: MutableState<Int>,
    private val vlcLastAudioProgressRealtimeMs: MutableState<Long>,
    private val sourceDownSignalCount: MutableState<Int>,
    private val vlcRelaunchTimes: ArrayDeque<Long>,
    private val vlcGaveUpAtMs: LongArray,
    private val engineHints: LiveEngineHintStore,
    private val livePositionMs: MutableState<Long>,
    private val liveSourceIndex: MutableState<Int>,
    private val liveReloadNonce: MutableState<Int>,
    private val liveRequestNonce: MutableState<Int>,
    private val engineAutoAllowed: Boolean,
    private val useVlcForLive: Boolean,
    private val vlcFallbackStreamIds: SnapshotStateList<String>,
    private val exoPreferredStreamIds: SnapshotStateList<String>
) : () -> Unit {
    // Running the object does all the handling; an instance only ever handles the one event it was
    // built with.
    override fun invoke() = handleEvent()

    private fun handleEvent() {
        // Event types not listed here fall through to `else` and change nothing.
        when (event.type) {
            MediaPlayer.Event.Opening -> {
                        livePlaybackState.value = Player.STATE_BUFFERING
                        liveIsPlaying.value = false
                        // -1 means no buffering reading yet, so the first Buffering event after
                        // opening always counts as progress (see the check below).
                        liveLastBufferingPercent.value = -1f
                        vlcBufferPlateauSinceMs.value = 0L
                        liveLastProgressRealtimeMs.value = SystemClock.elapsedRealtime()
                    }
            MediaPlayer.Event.Buffering -> {
                        livePlaybackState.value = Player.STATE_BUFFERING
                        // This stores the buffering percentage, truncated to a whole number, so a
                        // reading of 47.8 becomes 47.
                        liveBufferedMs.value = event.buffering.toLong()
                        val nowMs = SystemClock.elapsedRealtime()
                        // Negative readings are clamped to 0 before any comparison.
                        val bufferingPercent = event.buffering.coerceAtLeast(0f)
                        // Progress is refreshed when there is no previous reading, when the
                        // percent rises by more than 0.5, or when it falls by more than 1. From
                        // 40: 40.4 does not count, 40.6 counts, and 38.9 counts. Small jitter
                        // therefore does not look like progress.
                        if (liveLastBufferingPercent.value < 0f || bufferingPercent > liveLastBufferingPercent.value + 0.5f || bufferingPercent < liveLastBufferingPercent.value - 1f) {
                            liveLastProgressRealtimeMs.value = nowMs
                        }
                        liveLastBufferingPercent.value = bufferingPercent
                        // At 96% or more, the plateau start is set once and kept while readings
                        // stay that high. For example, 97 at t=1000 and 98 at t=1500 leave it at
                        // 1000. Any reading below 96 resets it to 0, meaning no plateau.
                        if (bufferingPercent >= 96f) {
                            if (vlcBufferPlateauSinceMs.value <= 0L) {
                                vlcBufferPlateauSinceMs.value = nowMs
                            }
                        } else {
                            vlcBufferPlateauSinceMs.value = 0L
                        }
                    }
            MediaPlayer.Event.Playing -> {
                        livePlaybackState.value = Player.STATE_READY
                        liveIsPlaying.value = true
                        // Reaching Playing resets the recovery step and all three restart/drop
                        // counters, so later failures start counting from zero.
                        liveRecoveryStep.value = 0
                        liveLastBufferingPercent.value = -1f
                        vlcBufferPlateauSinceMs.value = 0L
                        vlcQuickRestartCount.value = 0
                        vlcBufferDropCount.value = 0
                        vlcStallRestartCount.value = 0
                        liveLastProgressRealtimeMs.value = SystemClock.elapsedRealtime()
                        // Audio progress is stamped with the same instant as general progress, so
                        // both start equal.
                        vlcLastAudioProgressRealtimeMs.value = liveLastProgressRealtimeMs.value
                        // Marca que esta instancia llegó a Playing; sin esto los errores
                        // posteriores no disparan `returnToExoIfVlcAlsoFails`.
                        liveChannelSession.vlcPlayed = true
                        // Marca cuándo decodificó bien.
                        vlcDecoderFaults.lastReadyAtMs = liveLastProgressRealtimeMs.value
                        // Tras un rato reproduciendo, limpia el contador de señal caída
                        // y el historial de relanzamientos de VLC.
                        mainHandler.postDelayed({
                            // Each Playing event posts its own callbacks, and earlier ones are not
                            // cancelled. Each one checks `liveIsPlaying` only when it fires, so
                            // the counter is kept if playback has stopped by then.
                            if (liveIsPlaying.value) {
                                sourceDownSignalCount.value = 0
                            }
                        }, 20_000L)
                        mainHandler.postDelayed({
                            if (liveIsPlaying.value) {
                                vlcRelaunchTimes.clear()
                                // `vlcGaveUpAtMs` is a one-element array used as a shared mutable
                                // cell. The same array is passed to `returnToExoIfVlcAlsoFails`
                                // below, which sees this reset to 0.
                                vlcGaveUpAtMs[0] = 0L
                            }
                        }, 30_000L)
                        // Si el hint del motor se fijó por pista MP2 pero ahora no hay
                        // pista MPEG de audio, se descarta el hint a los 4s.
                        mainHandler.postDelayed({
                            // Only a hint whose active reason is exactly this string is dropped;
                            // hints set for other reasons stay.
                            if (engineHints.activeReasonOf(currentStreamId) == "mp2-audio-track" &&
                                !vlcHasMpegAudioTrack(player)
                            ) {
                                engineHints.drop(currentStreamId)
                                AppLog.w(
                                    "LatiinX-Playback",
                                    "engine hint dropped streamId=$currentStreamId reason=mp2-audio-track why=no-mp2-now"
                                )
                            }
                        }, 4_000L)
                        // The first attempt runs right away; the log line is written only when the
                        // call returns true.
                        if (preferSpanishAudioTrack(player)) {
                            Log.d("LatiinX-Playback", "vlc selected preferred audio track streamId=$currentStreamId")
                        }
                        // Devices that are both TV and Amlogic get only the immediate attempt.
                        // Other devices get two later attempts, which do not check `liveIsPlaying`
                        // before running.
                        if (!(isTvDevice && isAmlogicDevice)) {
                            mainHandler.postDelayed({
                                if (preferSpanishAudioTrack(player)) {
                                    AppLog.i("LatiinX-Playback", "vlc delayed audio track retry streamId=$currentStreamId delayMs=750")
                                }
                            }, 750L)
                            mainHandler.postDelayed({
                                if (preferSpanishAudioTrack(player)) {
                                    AppLog.i("LatiinX-Playback", "vlc delayed audio track retry streamId=$currentStreamId delayMs=1800")
                                }
                            }, 1_800L)
                        }
                    }
            MediaPlayer.Event.Paused -> {
                        liveIsPlaying.value = false
                    }
            MediaPlayer.Event.EndReached -> {
                        livePlaybackState.value = Player.STATE_ENDED
                        liveIsPlaying.value = false
                        // The second argument differs by cause: 3 for end of stream, 2 for an
                        // error, and 1 for an error with no switch.
                        registerSourceDownSignal("live_vlc_ended", 3)
                        AppLog.w(
                            "LatiinX-Playback",
                            "vlc ended streamId=$currentStreamId index=${liveSourceIndex.value} url=$activePlaybackUrl"
                        )
                        val attemptedRestart = attemptQuietVlcRestart("ended")
                        // A source switch is tried only when no quiet restart was attempted; a
                        // true result from either skips the reload below.
                        val switched = if (attemptedRestart) true else trySwitchLiveSource()
                        if (!switched) {
                            // When neither restart nor switch happened, both nonces are
                            // incremented. Anything observing these states then sees a new value.
                            Toast.makeText(context, "Restableciendo señal...", Toast.LENGTH_SHORT).show()
                            liveReloadNonce.value = liveReloadNonce.value + 1
                            liveRequestNonce.value = liveRequestNonce.value + 1
                        }
                    }
            MediaPlayer.Event.EncounteredError -> {
                        livePlaybackState.value = Player.STATE_IDLE
                        liveIsPlaying.value = false
                        registerSourceDownSignal("live_vlc_error", 2)
                        AppLog.w(
                            "LatiinX-Playback",
                            "vlc error streamId=$currentStreamId index=${liveSourceIndex.value} url=$activePlaybackUrl"
                        )

                        // Errores de VLC de los últimos 5 minutos; con 3 o más después
                        // de haber reproducido, se intenta volver a Exo.
                        val nowErrMs = SystemClock.elapsedRealtime()
                        // `elapsedRealtime` never goes backwards, so the deque stays in time order
                        // and pruning from the front is enough.
                        liveChannelSession.vlcErrorTimes.addLast(nowErrMs)
                        // This drops entries more than 300 s older than the current error. For
                        // errors at 0 s, 200 s and 350 s, the one at 0 s goes (350 > 300), leaving
                        // two, which is below the threshold.
                        while (liveChannelSession.vlcErrorTimes.isNotEmpty() &&
                            (nowErrMs - liveChannelSession.vlcErrorTimes.first()) > 300_000L
                        ) {
                            liveChannelSession.vlcErrorTimes.removeFirst()
                        }
                        // This requires `vlcPlayed`: errors before the first Playing event never
                        // trigger the return to Exo, however many there are.
                        val vlcErrorFallbackFired = if (liveChannelSession.vlcPlayed &&
                            liveChannelSession.vlcErrorTimes.size >= 3
                        ) {
                            // The final argument passes "vlc-errors" as the reason for this
                            // fallback.
                            returnToExoIfVlcAlsoFails(
                                engineAutoAllowed,
                                isTvDevice,
                                currentStreamId,
                                useVlcForLive,
                                liveChannelSession,
                                engineHints,
                                vlcRelaunchTimes,
                                vlcGaveUpAtMs,
                                vlcFallbackStreamIds,
                                exoPreferredStreamIds,
                                "vlc-errors"
                            )
                        } else false

                        // Sin vuelta a Exo: reintento silencioso o cambio de fuente.
                        if (!vlcErrorFallbackFired) {
                            // The same restart-then-switch order as for end of stream applies, but
                            // only when the return to Exo did not fire.
                            val attemptedRestart = attemptQuietVlcRestart("error")
                            val switched = if (attemptedRestart) true else trySwitchLiveSource()
                            if (!switched) {
                                Toast.makeText(context, "No se pudo cambiar de fuente para esta senal.", Toast.LENGTH_SHORT).show()
                                // A second signal call follows the weight-2 call above, so an
                                // error with no way out registers weights 2 and 1.
                                registerSourceDownSignal("live_vlc_error_no_switch", 1)
                            }
                        }
                    }
            MediaPlayer.Event.TimeChanged -> {
                        // Negative times are clamped to 0 before being stored as the position.
                        livePositionMs.value = event.timeChanged.coerceAtLeast(0L)
                        liveLastProgressRealtimeMs.value = SystemClock.elapsedRealtime()
                    }
            MediaPlayer.Event.PositionChanged -> {
                        // Position changes only refresh the progress timestamp; `livePositionMs`
                        // is updated only from TimeChanged.
                        liveLastProgressRealtimeMs.value = SystemClock.elapsedRealtime()
                    }
            else -> Unit
        }
    }
}
