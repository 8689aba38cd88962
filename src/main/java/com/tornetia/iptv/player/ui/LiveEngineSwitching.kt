package com.tornetia.iptv.player.ui

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.tornetia.iptv.player.data.LiveEngineHintStore
import com.tornetia.iptv.player.logging.AppLog
import java.util.Locale
import kotlin.collections.ArrayDeque
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IMedia

/** VLC may be relaunched for a channel at most this many times within [VLC_RELAUNCH_WINDOW_MS]. */
private const val VLC_MAX_RELAUNCHES = 3
private const val VLC_RELAUNCH_WINDOW_MS = 10 * 60_000L
/** After VLC also failed, automatic moves to VLC pause this long. */
private const val VLC_GAVE_UP_COOLDOWN_MS = 10 * 60_000L

/**
 * Moves the current live channel from ExoPlayer to VLC (automatic engine only). The switch
 * happens through [vlcFallbackStreamIds] and the reload nonces; with [persistFallback] the reason is
 * remembered for the channel. Returns false when the switch is not allowed now.
 */
internal fun fallbackCurrentLiveToVlc(
    engineAutoAllowed: Boolean,
    isLivePlayback: Boolean,
    useVlcForLive: Boolean,
    currentStreamId: String,
    vlcFallbackStreamIds: SnapshotStateList<String>,
    exoPreferredStreamIds: SnapshotStateList<String>,
    isTvDevice: Boolean,
    engineHints: LiveEngineHintStore,
    liveChannelSession: LiveChannelSession,
    vlcRelaunchTimes: ArrayDeque<Long>,
    vlcGaveUpAtMs: LongArray,
    activePlaybackUrl: String,
    liveEngine: MutableState<LiveEngine>,
    exoReadySinceRealtimeMs: MutableState<Long>,
    liveRecoveryStep: MutableState<Int>,
    liveReloadNonce: MutableState<Int>,
    liveRequestNonce: MutableState<Int>,
    showOverlayControls: MutableState<Boolean>,
    liveOverlayTick: MutableState<Int>,
    context: Context,
    reason: String,
    message: String,
    persistFallback: Boolean = false,
): Boolean {
    if (!engineAutoAllowed || !isLivePlayback || useVlcForLive || currentStreamId.isBlank()) return false
    // A channel that VLC already failed on stays with ExoPlayer.
    if (currentStreamId in exoPreferredStreamIds) return false
    val now = SystemClock.elapsedRealtime()
    if (vlcGaveUpAtMs[0] > 0L && now - vlcGaveUpAtMs[0] < VLC_GAVE_UP_COOLDOWN_MS) return false
    while (vlcRelaunchTimes.isNotEmpty() && now - vlcRelaunchTimes.first() > VLC_RELAUNCH_WINDOW_MS) {
        vlcRelaunchTimes.removeFirst()
    }
    if (vlcRelaunchTimes.size >= VLC_MAX_RELAUNCHES) return false
    vlcRelaunchTimes.addLast(now)
    if (currentStreamId !in vlcFallbackStreamIds) vlcFallbackStreamIds.add(currentStreamId)
    // Only track and decoder reasons are kept by the store.
    if (persistFallback) engineHints.put(currentStreamId, reason)
    liveEngine.value = LiveEngine.VLC
    exoReadySinceRealtimeMs.value = 0L
    liveRecoveryStep.value = 0
    liveReloadNonce.value = liveReloadNonce.value + 1
    liveRequestNonce.value = liveRequestNonce.value + 1
    showOverlayControls.value = true
    liveOverlayTick.value = liveOverlayTick.value + 1
    liveChannelSession.engineNow = "vlc"
    liveChannelSession.fallbackReason = reason
    AppLog.w(
        "LatiinX-Playback",
        "engine fallback exo->vlc streamId=$currentStreamId reason=$reason persist=$persistFallback tv=$isTvDevice fmt=${liveUrlFormat(activePlaybackUrl)}",
    )
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    return true
}

/**
 * Gives the channel back to ExoPlayer when VLC fails on it as well (automatic engine only): drops
 * the channel's VLC fallback and hint and pauses further automatic moves to VLC. Returns true when
 * done.
 */
internal fun returnToExoIfVlcAlsoFails(
    engineAutoAllowed: Boolean,
    isTvDevice: Boolean,
    currentStreamId: String,
    useVlcForLive: Boolean,
    liveChannelSession: LiveChannelSession,
    engineHints: LiveEngineHintStore,
    vlcRelaunchTimes: ArrayDeque<Long>,
    vlcGaveUpAtMs: LongArray,
    vlcFallbackStreamIds: SnapshotStateList<String>,
    exoPreferredStreamIds: SnapshotStateList<String>,
    reason: String,
): Boolean {
    if (!engineAutoAllowed || !useVlcForLive || currentStreamId.isBlank()) return false
    vlcFallbackStreamIds.remove(currentStreamId)
    if (currentStreamId !in exoPreferredStreamIds) exoPreferredStreamIds.add(currentStreamId)
    engineHints.drop(currentStreamId)
    vlcGaveUpAtMs[0] = SystemClock.elapsedRealtime()
    liveChannelSession.engineNow = "exo"
    liveChannelSession.fallbackReason = reason
    AppLog.w(
        "LatiinX-Playback",
        "engine fallback vlc->exo streamId=$currentStreamId reason=$reason relaunches=${vlcRelaunchTimes.size} tv=$isTvDevice",
    )
    return true
}

private fun isSpanishTrackName(name: String?): Boolean {
    val lowered = name?.lowercase(Locale.ROOT) ?: return false
    return Regex("\\b(es|esp|spa|spanish|español|espanol|castellano|lat|latino)\\b").containsMatchIn(lowered)
}

/** Selects a Spanish (or Latin American) audio track on VLC; true when it changed the track. */
internal fun preferSpanishAudioTrack(player: MediaPlayer): Boolean {
    val tracks = player.audioTracks ?: return false
    val current = player.audioTrack
    val spanish = tracks.firstOrNull { it.id >= 0 && isSpanishTrackName(it.name) } ?: return false
    if (spanish.id == current) return false
    return player.setAudioTrack(spanish.id)
}

/** The VLC media has an MPEG-1/2 audio (MP2) track. */
internal fun vlcHasMpegAudioTrack(player: MediaPlayer): Boolean {
    val media = player.media ?: return false
    try {
        return (0 until media.trackCount).any { index ->
            val track = media.getTrack(index)
            track != null && track.type == IMedia.Track.Type.Audio &&
                track.codec?.lowercase(Locale.ROOT) in setOf("mpga", "mp2a", "mp2", "mpa")
        }
    } finally {
        // getMedia hands out a retained reference.
        media.release()
    }
}

/** VLC decoded the channel: a decoder hint that sent it to VLC is renewed. */
internal fun markVlcDecodeOk(engineHints: LiveEngineHintStore, streamId: String) {
    val reason = engineHints.activeReasonOf(streamId) ?: return
    if (LiveEngineHintStore.isDecoderReason(reason)) engineHints.put(streamId, reason)
}

/**
 * Handles one VLC event of [VlcEventForwardingListener] on [mainHandler]: mirrors it into the
 * status states and reports ends and errors through [onRestart], [onReason] and [onFailure].
 */
internal fun onPlayerEvent(
    mainHandler: Handler,
    session: LiveChannelSession,
    episodes: DecoderFaultEpisodes,
    player: MediaPlayer,
    streamId: String,
    isLive: Boolean,
    isRetry: Boolean,
    onRestart: (String, String) -> Unit,
    playbackUrl: String,
    onReason: (String?) -> Unit,
    onFailure: () -> Unit,
    context: Context,
    vlcLastRestartRealtimeMs: MutableState<Long>,
    vlcQuickRestartCount: MutableState<Int>,
    vlcWatchdogLastRestartMs: MutableState<Long>,
    liveReloadNonce: MutableState<Int>,
    liveRequestNonce: MutableState<Int>,
    errorMessage: MutableState<String?>,
    isBuffering: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    audioTrackIndex: MutableState<Int>,
    subtitleTrackIndex: MutableState<Int>,
    videoAspect: MutableState<String>,
    volumeLevel: MutableState<Int>,
    recentFaults: ArrayDeque<Long>,
    faultTimestamps: LongArray,
    hintStore: LiveEngineHintStore,
    retryCount: MutableState<Int>,
    lastErrorCode: MutableState<Int?>,
    statusText: MutableState<String>,
    isOverlayVisible: MutableState<Boolean>,
    isMuted: Boolean,
    wasPlaying: Boolean,
    pendingEvents: SnapshotStateList<Long>,
    eventLog: SnapshotStateList<String>,
    event: MediaPlayer.Event,
) {
    mainHandler.post {
        if (player.isReleased) return@post
        val now = SystemClock.elapsedRealtime()
        pendingEvents.add(now)
        eventLog.add("type=${event.type} streamId=$streamId live=$isLive retry=$isRetry")
        when (event.type) {
            MediaPlayer.Event.Opening, MediaPlayer.Event.Buffering -> {
                isBuffering.value = true
                statusText.value = "Cargando..."
            }
            MediaPlayer.Event.Playing -> {
                isBuffering.value = false
                isPlaying.value = true
                errorMessage.value = null
                retryCount.value = 0
                vlcQuickRestartCount.value = 0
                audioTrackIndex.value = player.audioTrack
                subtitleTrackIndex.value = player.spuTrack
                videoAspect.value = player.aspectRatio.orEmpty()
                volumeLevel.value = if (isMuted) 0 else player.volume
                statusText.value = ""
                session.vlcPlayed = true
                episodes.lastReadyAtMs = now
            }
            MediaPlayer.Event.Paused -> isPlaying.value = false
            MediaPlayer.Event.EndReached -> {
                isPlaying.value = false
                vlcLastRestartRealtimeMs.value = now
                vlcWatchdogLastRestartMs.value = now
                onRestart("ended", playbackUrl)
            }
            MediaPlayer.Event.EncounteredError -> {
                isPlaying.value = false
                isBuffering.value = false
                isOverlayVisible.value = true
                lastErrorCode.value = event.type
                retryCount.value = retryCount.value + 1
                recentFaults.addLast(now)
                faultTimestamps[0] = now
                errorMessage.value = "No se pudo reproducir este canal."
                onReason(hintStore.activeReasonOf(streamId))
                if (wasPlaying) {
                    liveReloadNonce.value = liveReloadNonce.value + 1
                    liveRequestNonce.value = liveRequestNonce.value + 1
                } else {
                    Toast.makeText(context, "No se pudo reproducir este canal.", Toast.LENGTH_SHORT).show()
                    onFailure()
                }
            }
            else -> Unit
        }
    }
}

/**
 * Moves the home mini player to the candidate after [activePlaybackUrlRaw] (wrapping around) and
 * asks for a reload.
 */
internal fun switchToNextMiniSource(
    playbackCandidates: List<String>,
    activePlaybackUrlRaw: String,
    behindLiveRecoveryCount: MutableState<Int>,
    recoveryStep: MutableState<Int>,
    reloadNonce: MutableState<Int>,
    sourceIndex: MutableState<Int>,
) {
    if (playbackCandidates.isNotEmpty()) {
        val current = playbackCandidates.indexOf(activePlaybackUrlRaw).takeIf { it >= 0 } ?: sourceIndex.value
        sourceIndex.value = (current + 1) % playbackCandidates.size
    }
    behindLiveRecoveryCount.value = 0
    recoveryStep.value = recoveryStep.value + 1
    reloadNonce.value = reloadNonce.value + 1
}
