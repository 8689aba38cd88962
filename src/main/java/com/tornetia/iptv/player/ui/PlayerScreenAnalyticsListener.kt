/*
 * Watches ExoPlayer analytics events during live playback to log decoder diagnostics and to spot
 * audio trouble that calls for switching engines. Each distinct video decoder name is logged once,
 * with the stream id and URL format. On TV devices, audio sink timestamp discontinuities are
 * counted in a time window. The window and count are kept in state holders owned by the caller.
 * When the count reaches the threshold, the engine, recovery and overlay state the listener was
 * built with is passed to fallbackCurrentLiveToVlc.
 */
package com.tornetia.iptv.player.ui

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.analytics.AnalyticsListener
import com.tornetia.iptv.player.data.LiveEngineHintStore
import com.tornetia.iptv.player.logging.AppLog

/**
 * The Boolean and String parameters are fixed at construction, so every check reflects the stream
 * and engine in effect when the listener was built, while the mutable holders are read and written
 * in place.
 */
@UnstableApi
internal class PlayerScreenAnalyticsListener(
    private val isLivePlayback: Boolean,
    private val currentStreamId: String,
    private val activePlaybackUrl: String,
    private val useVlcForLive: Boolean,
    private val isTvDevice: Boolean,
    private val exoAudioSinkErrorWindowStartMs: MutableState<Long>,
    private val exoAudioSinkErrorCount: MutableState<Int>,
    private val engineAutoAllowed: Boolean,
    private val vlcFallbackStreamIds: SnapshotStateList<String>,
    private val exoPreferredStreamIds: SnapshotStateList<String>,
    private val engineHints: LiveEngineHintStore,
    private val liveChannelSession: LiveChannelSession,
    private val vlcRelaunchTimes: ArrayDeque<Long>,
    private val vlcGaveUpAtMs: LongArray,
    private val liveEngine: MutableState<LiveEngine>,
    private val exoReadySinceRealtimeMs: MutableState<Long>,
    private val liveRecoveryStep: MutableState<Int>,
    private val liveReloadNonce: MutableState<Int>,
    private val liveRequestNonce: MutableState<Int>,
    private val showOverlayControls: MutableState<Boolean>,
    private val liveOverlayTick: MutableState<Int>,
    private val context: Context,
) : AnalyticsListener {
    /**
     * Media3 calls this when a video decoder is set up; it is ignored outside live playback.
     */
    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) {
        if (!isLivePlayback) return
        // Logs only when add reports the name as new, so repeated setups of the same decoder give
        // a single warning.
        if (reportedExoVideoDecoderNames.add(decoderName)) {
            AppLog.w(
                "LatiinX-Playback",
                "diag exo video decoder streamId=$currentStreamId name=$decoderName initMs=$initializationDurationMs fmt=${liveUrlFormat(activePlaybackUrl)}",
            )
        }
    }

    override fun onAudioSinkError(
        eventTime: AnalyticsListener.EventTime,
        audioSinkError: Exception,
    ) {
        // Only Exo live playback on TV devices is watched; once VLC is chosen for live, or on
        // other devices, sink errors are ignored.
        if (!isLivePlayback || useVlcForLive || !isTvDevice) return
        // Other sink errors pass without being counted, so only timestamp discontinuities build
        // toward a fallback.
        if (!isExoAudioSinkTimestampDiscontinuity(audioSinkError)) return
        // Count discontinuity errors within a 60 s window; three or more switch the channel to VLC.
        val now = SystemClock.elapsedRealtime()
        // A start of 0 means no window is open. Example: errors at 10 s, 40 s and 65 s all fall in
        // the window begun at 10 s (65 − 10 = 55 ≤ 60), giving a count of 3.
        if (exoAudioSinkErrorWindowStartMs.value > 0L && now - exoAudioSinkErrorWindowStartMs.value <= 60_000L) {
            exoAudioSinkErrorCount.value = exoAudioSinkErrorCount.value + 1
        } else {
            // With no open window, or one older than 60 s, a fresh window starts here with count
            // 1; an error at 75 s after a window begun at 10 s resets the count to 1.
            exoAudioSinkErrorWindowStartMs.value = now
            exoAudioSinkErrorCount.value = 1
        }
        // Checked after every counted error, so the third error inside one window triggers the
        // fallback.
        if (exoAudioSinkErrorCount.value >= 3) {
            // The reason string tags this path, and the message is the text handed to the fallback
            // routine.
            fallbackCurrentLiveToVlc(
                engineAutoAllowed = engineAutoAllowed,
                isLivePlayback = isLivePlayback,
                useVlcForLive = useVlcForLive,
                currentStreamId = currentStreamId,
                vlcFallbackStreamIds = vlcFallbackStreamIds,
                exoPreferredStreamIds = exoPreferredStreamIds,
                isTvDevice = isTvDevice,
                engineHints = engineHints,
                liveChannelSession = liveChannelSession,
                vlcRelaunchTimes = vlcRelaunchTimes,
                vlcGaveUpAtMs = vlcGaveUpAtMs,
                activePlaybackUrl = activePlaybackUrl,
                liveEngine = liveEngine,
                exoReadySinceRealtimeMs = exoReadySinceRealtimeMs,
                liveRecoveryStep = liveRecoveryStep,
                liveReloadNonce = liveReloadNonce,
                liveRequestNonce = liveRequestNonce,
                showOverlayControls = showOverlayControls,
                liveOverlayTick = liveOverlayTick,
                context = context,
                reason = "analytics-audio-sink-cluster",
                message = "Ajustando audio del canal...",
            )
        }
    }
}
