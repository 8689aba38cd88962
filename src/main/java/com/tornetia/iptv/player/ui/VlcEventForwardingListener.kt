/*
 * Adapts libvlc's MediaPlayer.EventListener to the top-level onPlayerEvent function. All the
 * collaborators, callbacks and screen state are captured once at construction and handed over
 * again, together with each event, on every callback. The MutableState holders, snapshot lists,
 * ArrayDeque and LongArray are shared by reference, so changes made while handling one event are
 * visible on the next. The plain Boolean and String fields are fixed for the life of the instance,
 * so a change to them needs a new listener.
 */
package com.tornetia.iptv.player.ui

import android.content.Context
import android.os.Handler

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.tornetia.iptv.player.data.LiveEngineHintStore

import kotlin.collections.ArrayDeque

import org.videolan.libvlc.MediaPlayer

/**
 * VLC event listener that forwards every event, together with the captured screen state,
 * to the player screen's event handler.
 */
internal class VlcEventForwardingListener(
    private val mainHandler: Handler,
    private val session: LiveChannelSession,
    private val episodes: DecoderFaultEpisodes,
    private val player: MediaPlayer,
    private val streamId: String,
    private val isLive: Boolean,
    private val isRetry: Boolean,
    private val onRestart: (String, String) -> Unit,
    private val playbackUrl: String,
    private val onReason: (String?) -> Unit,
    private val onFailure: () -> Unit,
    private val context: Context,
    private val vlcLastRestartRealtimeMs: MutableState<Long>,
    private val vlcQuickRestartCount: MutableState<Int>,
    private val vlcWatchdogLastRestartMs: MutableState<Long>,
    private val liveReloadNonce: MutableState<Int>,
    private val liveRequestNonce: MutableState<Int>,
    private val errorMessage: MutableState<String?>,
    private val isBuffering: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>,
    private val audioTrackIndex: MutableState<Int>,
    private val subtitleTrackIndex: MutableState<Int>,
    private val videoAspect: MutableState<String>,
    private val volumeLevel: MutableState<Int>,
    private val recentFaults: ArrayDeque<Long>,
    private val faultTimestamps: LongArray,
    private val hintStore: LiveEngineHintStore,
    private val retryCount: MutableState<Int>,
    private val lastErrorCode: MutableState<Int?>,
    private val statusText: MutableState<String>,
    private val isOverlayVisible: MutableState<Boolean>,
    private val isMuted: Boolean,
    private val wasPlaying: Boolean,
    private val pendingEvents: SnapshotStateList<Long>,
    private val eventLog: SnapshotStateList<String>,
) : MediaPlayer.EventListener {
    // Every event is forwarded. Nothing is filtered or reordered here, so any choice about which
    // events matter belongs to onPlayerEvent.
    override fun onEvent(event: MediaPlayer.Event) {
        // The arguments are positional and must match onPlayerEvent's parameter order exactly.
        // Several neighbours share a type, such as the three MutableState<Long> values and the
        // MutableState<Int> counters and indices. Swapping two of them would still compile but
        // would quietly mix up their meaning.
        onPlayerEvent(
            mainHandler,
            session,
            episodes,
            player,
            streamId,
            isLive,
            isRetry,
            onRestart,
            playbackUrl,
            onReason,
            onFailure,
            context,
            vlcLastRestartRealtimeMs,
            vlcQuickRestartCount,
            vlcWatchdogLastRestartMs,
            liveReloadNonce,
            liveRequestNonce,
            errorMessage,
            isBuffering,
            isPlaying,
            audioTrackIndex,
            subtitleTrackIndex,
            videoAspect,
            volumeLevel,
            recentFaults,
            faultTimestamps,
            hintStore,
            retryCount,
            lastErrorCode,
            statusText,
            isOverlayVisible,
            isMuted,
            wasPlaying,
            pendingEvents,
            eventLog,
            event,
        )
    }
}
