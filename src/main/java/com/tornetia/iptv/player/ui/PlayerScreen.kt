/*
 * Plays one ScreenState.Player item full screen. Everything per item lives inside key(player), so
 * a new item discards its players, counters and overlay state; the engine memory lists and VLC
 * relaunch records sit outside that key and survive channel switches. Live playback picks
 * ExoPlayer or VLC from the settings, the session lists and stored hints, walks an ordered list of
 * candidate URLs, and raises a source-down notice after weighted failure signals; the listener and
 * event objects receive the same state holders this composable reads. VOD uses ExoPlayer only: it
 * resumes at a saved position, reports progress periodically, on stop, on close and at the end,
 * and then offers the next episode or recommendations. On top sit the overlay controls with
 * auto-hide, the channel, guide and recommendation panels, the track menu, and key, tap and drag
 * handling.
 */
package com.tornetia.iptv.player.ui

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent as AndroidKeyEvent
import androidx.activity.compose.BackHandler
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import coil.compose.AsyncImage
import com.tornetia.iptv.player.data.EpgProgram
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.LiveDecoderPreference
import com.tornetia.iptv.player.data.LiveEngineHintStore
import com.tornetia.iptv.player.data.LivePlaybackFlags
import com.tornetia.iptv.player.data.LivePlayerEnginePreference
import com.tornetia.iptv.player.logging.AppLog
import com.tornetia.iptv.player.ui.theme.LX
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.collections.ArrayDeque
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/** The overlay controls hide after this long without interaction. */
private const val OVERLAY_AUTO_HIDE_MS = 5_000L
/** A live ExoPlayer issue this many times on one stream asks for the VLC fallback. */
private const val EXO_LIVE_ISSUES_BEFORE_FALLBACK = 2
/** Weighted VLC source-down signals (ended 3, error 2, no switch 1) that open the fallback. */
private const val VLC_SOURCE_DOWN_THRESHOLD = 6
/** VOD progress is saved this often while playing. */
private const val VOD_PROGRESS_INTERVAL_MS = 15_000L

/**
 * Full-screen player for [ScreenState.Player]. Live streams play through ExoPlayer or VLC and try
 * the candidate URLs in turn; VOD reports its progress through [onVodProgress]. [state] supplies the
 * channel list, EPG, recommendations, next-episode data and live playback settings.
 */
@OptIn(UnstableApi::class)
@Composable
fun PlayerScreen(
    player: ScreenState.Player,
    state: AppUiState,
    onClose: () -> Unit,
    onVodProgress: (Long, Long, Boolean) -> Unit,
    onPlayNextEpisode: () -> Unit,
    onOpenRecommendation: (String) -> Unit,
    onSourceDownFallback: () -> Unit,
    onRefreshEpg: () -> Unit,
    onSwitchLiveChannel: (LiveChannel) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val isTvDevice = rememberDeviceProfile().isTv
    // True when the manufacturer or the model prefix matches the values checked; the flag is
    // passed to the Exo listener and to the end-of-playback record.
    val isFireTv = remember { Build.MANUFACTURER.equals("Amazon", ignoreCase = true) || Build.MODEL.orEmpty().startsWith("AFT") }
    // Checks three Build fields, ignoring case; the result feeds candidate ordering and VLC event
    // handling.
    val isAmlogicDevice = remember {
        listOf(Build.HARDWARE, Build.BOARD, Build.MANUFACTURER).any { it.orEmpty().contains("amlogic", ignoreCase = true) }
    }
    // With no config loaded, appConf is null: the user agent becomes empty, and each "!= false"
    // test below counts the feature as on.
    val appConf = state.config?.appConf
    val userAgent = appConf?.userAgent.orEmpty()
    val settings = state.livePlaybackSettings
    // Each feature needs its LivePlaybackFlags switch on and the config not setting it to false; a
    // missing config value leaves it on.
    val fireRecoveryOn = LivePlaybackFlags.fireRecovery && appConf?.fireRecovery != false
    val engineMemoryOn = LivePlaybackFlags.engineMemory && appConf?.engineMemory != false
    val vlcReloadOn = LivePlaybackFlags.vlcReload && appConf?.vlcReload != false
    // Only the AUTO setting reaches the list-and-hint logic below; the VLC and EXO settings fix
    // the engine.
    val engineAutoAllowed = settings.engine == LivePlayerEnginePreference.AUTO
    // VLC events are posted through this handler onto the main looper before they touch Compose
    // state.
    val mainHandler = remember { Handler(Looper.getMainLooper()) }
    val engineHints = remember { LiveEngineHintStore(context) }
    // Engine memory of this player session; it outlives channel switches.
    val vlcFallbackStreamIds = remember { mutableStateListOf<String>() }
    // Streams held on ExoPlayer; under AUTO this list overrides both the VLC list and the stored
    // hints.
    val exoPreferredStreamIds = remember { mutableStateListOf<String>() }
    // Relaunch timestamps plus a one-element array used as a mutable cell, so the lambdas and
    // helpers they are passed to can write the give-up time in place.
    val vlcRelaunchTimes = remember { ArrayDeque<Long>() }
    val vlcGaveUpAtMs = remember { LongArray(1) }

    // On non-TV devices the activity switches to sensor landscape for the screen's lifetime; the
    // returned RestorePortraitOrientation result runs when the screen leaves composition.
    DisposableEffect(Unit) {
        if (!isTvDevice) setRequestedOrientation(context, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        RestorePortraitOrientation(isTvDevice, context)
    }
    // Runs once per screen with the block that AvcDecoderInventoryReport builds.
    LaunchedEffect(Unit, block = AvcDecoderInventoryReport())

    // Everything below starts afresh for each item played.
    key(player) {
        val isLivePlayback = player.isLive
        val currentStreamId = player.streamId
        // Remembered once per item. VOD plays only its own URL. Live takes the given candidates,
        // or the main URL when none are given, adds an alternate after each URL where one can be
        // built, orders the lot by stream format and device, and falls back to the main URL if
        // ordering leaves nothing. Example: two given URLs that both have alternates yield four
        // candidates in the order a, a', b, b' before ordering.
        val liveCandidates = remember {
            if (!isLivePlayback) {
                listOf(player.url)
            } else {
                val given = player.liveCandidateUrls.ifEmpty { listOf(player.url) }
                prioritizeLivePlaybackCandidates(
                    given.flatMap { listOfNotNull(it, buildAlternateLivePlaybackUrl(it)) },
                    settings.streamFormat,
                    isTvDevice,
                    isAmlogicDevice,
                ).ifEmpty { listOf(player.url) }
            }
        }
        // Index of the candidate now playing; trySwitchLiveSource advances it, and it is also
        // handed to the VLC event handler.
        val liveSourceIndex = remember { mutableStateOf(0) }
        // liveReloadNonce changes the live URL through appendReconnectNonce and is part of the
        // keys that rebuild the ExoPlayer and reload VLC media; liveRequestNonce is bumped on each
        // source switch and handed to the listeners; vodReloadNonce rebuilds the VOD player.
        val liveReloadNonce = remember { mutableStateOf(0) }
        val liveRequestNonce = remember { mutableStateOf(0) }
        val vodReloadNonce = remember { mutableStateOf(0) }
        // An out-of-range index falls back to the main URL. Live URLs carry the reload nonce, so a
        // new nonce yields a new URL string for every effect keyed on it.
        val activePlaybackUrlRaw = liveCandidates.getOrElse(liveSourceIndex.value) { player.url }
        val activePlaybackUrl = if (isLivePlayback) appendReconnectNonce(activePlaybackUrlRaw, liveReloadNonce.value) else activePlaybackUrlRaw

        // Read once per item: a stored active reason for this stream makes AUTO start on VLC, but
        // only when engine memory is on and the stream id is not blank.
        val hintedVlc = remember { engineMemoryOn && currentStreamId.isNotBlank() && engineHints.activeReasonOf(currentStreamId) != null }
        // VOD never uses VLC. Under AUTO, the Exo list is checked first, then a session VLC
        // fallback or a stored hint selects VLC. Example: a stream in both lists plays on
        // ExoPlayer.
        val useVlcForLive = isLivePlayback && when (settings.engine) {
            LivePlayerEnginePreference.VLC -> true
            LivePlayerEnginePreference.EXO -> false
            LivePlayerEnginePreference.AUTO -> currentStreamId !in exoPreferredStreamIds &&
                (currentStreamId in vlcFallbackStreamIds || hintedVlc)
        }
        // Holds the engine shown in the status panel; the effect below realigns it whenever
        // useVlcForLive changes.
        val liveEngine = remember { mutableStateOf(if (useVlcForLive) LiveEngine.VLC else LiveEngine.EXO) }
        // Per-item session record stamped with elapsed realtime; it notes the starting engine, the
        // current engine and the URL format, and is handed to the end-of-playback disposable and
        // the listeners.
        val liveChannelSession = remember {
            LiveChannelSession(SystemClock.elapsedRealtime()).apply {
                engineAtStart = if (useVlcForLive) "vlc" else "exo"
                engineNow = engineAtStart
                format = liveUrlFormat(activePlaybackUrlRaw)
            }
        }
        val exoDecoderFaults = remember { DecoderFaultEpisodes() }
        val vlcDecoderFaults = remember { DecoderFaultEpisodes() }
        // Ref holders change without causing recomposition: one is a first-ready flag for the Exo
        // listener, the other the running vertical drag distance.
        val firstReadySeen = remember { Ref.BooleanRef() }
        val verticalDrag = remember { Ref.FloatRef() }

        // Playback state.
        val playbackEnded = remember { mutableStateOf(false) }
        val isPlaying = remember { mutableStateOf(false) }
        val playbackDurationMs = remember { mutableStateOf(0L) }
        // Starts at the saved position, with a negative value clamped to zero, so the clock shows
        // it before the player reports anything.
        val playbackPositionMs = remember { mutableStateOf(player.startPositionMs.coerceAtLeast(0L)) }
        val vodPlaybackState = remember { mutableStateOf(Player.STATE_IDLE) }
        val vodBufferedPercent = remember { mutableStateOf(0) }
        val vodFirstFrameRendered = remember { mutableStateOf(false) }
        val vodErrorRetryCount = remember { mutableStateOf(0) }
        val vodPlaybackStartRealtimeMs = remember { mutableStateOf(0L) }
        // Position to seek to when the VOD player is rebuilt after a failure; zero means no
        // pending seek.
        val pendingVodRetrySeekMs = remember { mutableStateOf(0L) }
        // Set after the first VOD player is attached, even when there was nothing to seek, so
        // later rebuilds never jump back to the saved start.
        val startPositionApplied = remember { Ref.BooleanRef() }
        val completionProgressReported = remember { mutableStateOf(false) }
        val defaultTrackPrefsApplied = remember { mutableStateOf(false) }
        val livePlaybackState = remember { mutableStateOf(Player.STATE_IDLE) }
        val liveIsPlaying = remember { mutableStateOf(false) }
        val liveBufferedMs = remember { mutableStateOf(0L) }
        val livePositionMs = remember { mutableStateOf(0L) }
        // Starts at -1, below any real percentage, so the first VLC buffering value always counts
        // as a change.
        val liveLastBufferingPercent = remember { mutableStateOf(-1f) }
        val liveLastProgressRealtimeMs = remember { mutableStateOf(0L) }
        val vlcBufferPlateauSinceMs = remember { mutableStateOf(0L) }
        val vlcLastAudioProgressRealtimeMs = remember { mutableStateOf(0L) }
        val vlcBufferDropCount = remember { mutableStateOf(0) }
        val vlcStallRestartCount = remember { mutableStateOf(0) }
        val vlcQuickRestartCount = remember { mutableStateOf(0) }
        val vlcLastRestartRealtimeMs = remember { mutableStateOf(0L) }
        val vlcWatchdogLastRestartMs = remember { mutableStateOf(0L) }
        val liveRecoveryStep = remember { mutableStateOf(0) }
        val sourceDownSignalCount = remember { mutableStateOf(0) }
        val mobileRestoreCount = remember { mutableStateOf(0) }
        val exoReadySinceRealtimeMs = remember { mutableStateOf(0L) }
        val exoAudioSinkErrorWindowStartMs = remember { mutableStateOf(0L) }
        val exoAudioSinkErrorCount = remember { mutableStateOf(0) }

        // Overlay and sheets.
        val showOverlayControls = remember(calculation = ShowOverlayControlsState)
        val liveOverlayTick = remember(calculation = LiveOverlayTickState)
        val overlayControlsFocused = remember { mutableStateOf(false) }
        val overlayControlsInteractionTick = remember { mutableStateOf(0) }
        val showChannelsSheet = remember(calculation = ShowChannelsSheetState)
        val showEpgSheet = remember(calculation = ShowEpgSheetState)
        val showRecommendationsSheet = rememberShowRecommendationsSheetState()
        val showNextEpisodePrompt = remember(calculation = ShowNextEpisodePromptState)
        val showSourceDownNotice = remember { mutableStateOf(false) }
        val showTrackMenu = remember { mutableStateOf(false) }
        val channelQuery = remember(calculation = ChannelQueryState)
        val draggingSeekBar = remember { mutableStateOf(false) }
        val pendingSeekPositionMs = remember { mutableStateOf(0L) }
        // Focus target of the root box, which handles the key events below; focus returns here
        // when the overlay hides.
        val rootFocusRequester = remember { FocusRequester() }

        // Also runs on first composition, where it changes nothing, since both values already
        // match useVlcForLive.
        LaunchedEffect(useVlcForLive) {
            liveEngine.value = if (useVlcForLive) LiveEngine.VLC else LiveEngine.EXO
            liveChannelSession.engineNow = if (useVlcForLive) "vlc" else "exo"
        }

        // Moves to the next candidate if one remains and returns false at the last one, leaving
        // the caller to try something else. Example: with 3 candidates, index 1 moves to 2 and
        // returns true, while index 2 returns false. The new index changes activePlaybackUrl,
        // which rebuilds the player keyed on it.
        val trySwitchLiveSource: () -> Boolean = {
            if (isLivePlayback && liveSourceIndex.value + 1 < liveCandidates.size) {
                liveSourceIndex.value = liveSourceIndex.value + 1
                liveRequestNonce.value = liveRequestNonce.value + 1
                // A new source starts with a clean record.
                sourceDownSignalCount.value = 0
                liveChannelSession.format = liveUrlFormat(liveCandidates[liveSourceIndex.value])
                AppLog.w("LatiinX-Playback", "live source switch streamId=$currentStreamId index=${liveSourceIndex.value} url=${liveCandidates[liveSourceIndex.value]}")
                true
            } else {
                false
            }
        }
        // Only the first call shows the notice, reveals the overlay and calls
        // onSourceDownFallback; while the notice is up, later reasons are only logged.
        val triggerSourceDownFallback: (String) -> Unit = { reason ->
            AppLog.w("LatiinX-Playback", "source down reason=$reason streamId=$currentStreamId url=$activePlaybackUrl")
            if (!showSourceDownNotice.value) {
                showSourceDownNotice.value = true
                showOverlayControls.value = true
                onSourceDownFallback()
            }
        }
        // Adds a weighted signal and fires the fallback once the total reaches the threshold.
        // Example: with the weights in VLC_SOURCE_DOWN_THRESHOLD's comment, two ended events (3+3)
        // reach 6 and trigger it, while error, error and no switch (2+2+1) reach only 5. The total
        // is reset on every source switch.
        val registerSourceDownSignal: (String, Int) -> Unit = { reason, weight ->
            sourceDownSignalCount.value = sourceDownSignalCount.value + weight
            if (sourceDownSignalCount.value >= VLC_SOURCE_DOWN_THRESHOLD) {
                triggerSourceDownFallback(reason)
            }
        }
        // Counts each ExoPlayer live issue; the first returns false without calling
        // fallbackCurrentLiveToVlc, thanks to the short-circuit &&, and from the second on the
        // result of that call is returned.
        val registerExoLiveIssueAndMaybeFallback: (String) -> Boolean = { reason ->
            liveRecoveryStep.value = liveRecoveryStep.value + 1
            liveRecoveryStep.value >= EXO_LIVE_ISSUES_BEFORE_FALLBACK && fallbackCurrentLiveToVlc(
                engineAutoAllowed, isLivePlayback, useVlcForLive, currentStreamId,
                vlcFallbackStreamIds, exoPreferredStreamIds, isTvDevice, engineHints,
                liveChannelSession, vlcRelaunchTimes, vlcGaveUpAtMs, activePlaybackUrl,
                liveEngine, exoReadySinceRealtimeMs, liveRecoveryStep, liveReloadNonce,
                liveRequestNonce, showOverlayControls, liveOverlayTick, context,
                reason = "exo-live-$reason",
                message = "Cambiando el motor de reproducción...",
            )
        }
        // With VLC reload off, the restart is a lambda that returns false for every reason.
        // Otherwise the helper gets device-dependent numbers: 45 s and 2 on TV, 35 s and 3
        // elsewhere.
        val attemptQuietVlcRestart: (String) -> Boolean = if (vlcReloadOn) {
            QuietVlcRestartAttempt(
                if (isTvDevice) 45_000L else 35_000L,
                if (isTvDevice) 2 else 3,
                currentStreamId,
                activePlaybackUrl,
                vlcLastRestartRealtimeMs,
                vlcQuickRestartCount,
                vlcWatchdogLastRestartMs,
                liveReloadNonce,
                liveRequestNonce,
            )
        } else {
            { _ -> false }
        }
        // Steps through visibleChannels with wrap-around, since Kotlin's mod never returns a
        // negative index. Example: 5 channels, current at index 0, offset -1 gives index 4.
        // Returns false for VOD, for a stream missing from the list, or for fewer than two
        // channels.
        val switchLiveChannelByOffset: (Int) -> Boolean = { offset ->
            val channels = state.visibleChannels
            val index = channels.indexOfFirst { it.streamId == currentStreamId }
            if (!isLivePlayback || index < 0 || channels.size < 2) {
                false
            } else {
                onSwitchLiveChannel(channels[(index + offset).mod(channels.size)])
                true
            }
        }
        // Each call bumps liveOverlayTick, which restarts the auto-hide effect; with focusControls
        // set, the interaction tick is bumped as well.
        val revealOverlayControls: (Boolean) -> Unit = { focusControls ->
            showOverlayControls.value = true
            liveOverlayTick.value = liveOverlayTick.value + 1
            if (focusControls) overlayControlsInteractionTick.value = overlayControlsInteractionTick.value + 1
        }

        // ExoPlayer: VOD always, live unless VLC plays it. Rebuilt for each URL and reload.
        val exoPlayer: ExoPlayer? = if (useVlcForLive) {
            null
        } else {
            // Live rebuilds only on its reload nonce and VOD only on its own nonce, besides any
            // URL change.
            remember(activePlaybackUrl, if (isLivePlayback) liveReloadNonce.value else vodReloadNonce.value) {
                buildStreamingPlayer(context, activePlaybackUrl, userAgent, isLivePlayback, settings.normalizedBufferSizeLimit)
            }
        }
        // Attaches both listeners to the current player and applies the resume seek; the player
        // and both listeners are handed to PlayerScreenDisposeListeners for the dispose step,
        // which runs when the player changes or the screen leaves.
        DisposableEffect(exoPlayer) {
            if (exoPlayer == null) {
                PlayerScreenDisposeNoOp()
            } else {
                // The listeners receive the MutableState holders and callbacks themselves rather
                // than their current values.
                val listener = PlayerScreenListener(
                    isLivePlayback, currentStreamId, exoPlayer, useVlcForLive, firstReadySeen,
                    exoDecoderFaults, registerExoLiveIssueAndMaybeFallback, trySwitchLiveSource, context,
                    playbackEnded, livePlaybackState, liveIsPlaying, liveBufferedMs, livePositionMs,
                    exoReadySinceRealtimeMs, mobileRestoreCount, sourceDownSignalCount, defaultTrackPrefsApplied,
                    vodPlaybackState, vodBufferedPercent, vodErrorRetryCount, vodPlaybackStartRealtimeMs,
                    liveReloadNonce, liveRequestNonce, playbackDurationMs, isPlaying, vodFirstFrameRendered,
                    activePlaybackUrl, isTvDevice, lifecycleOwner, liveChannelSession, isFireTv, fireRecoveryOn,
                    triggerSourceDownFallback, liveRecoveryStep, exoAudioSinkErrorWindowStartMs,
                    exoAudioSinkErrorCount, engineAutoAllowed, vlcFallbackStreamIds, exoPreferredStreamIds,
                    engineHints, vlcRelaunchTimes, vlcGaveUpAtMs, liveEngine, showOverlayControls,
                    liveOverlayTick, playbackPositionMs, pendingVodRetrySeekMs, vodReloadNonce,
                    completionProgressReported,
                )
                val analyticsListener = PlayerScreenAnalyticsListener(
                    isLivePlayback, currentStreamId, activePlaybackUrl, useVlcForLive, isTvDevice,
                    exoAudioSinkErrorWindowStartMs, exoAudioSinkErrorCount, engineAutoAllowed,
                    vlcFallbackStreamIds, exoPreferredStreamIds, engineHints, liveChannelSession,
                    vlcRelaunchTimes, vlcGaveUpAtMs, liveEngine, exoReadySinceRealtimeMs, liveRecoveryStep,
                    liveReloadNonce, liveRequestNonce, showOverlayControls, liveOverlayTick, context,
                )
                exoPlayer.addListener(listener)
                exoPlayer.addAnalyticsListener(analyticsListener)
                // Resume: a VOD retry continues where it failed, otherwise the saved position is
                // used once.
                if (!isLivePlayback) {
                    if (pendingVodRetrySeekMs.value > 0L) {
                        exoPlayer.seekTo(pendingVodRetrySeekMs.value)
                        pendingVodRetrySeekMs.value = 0L
                    } else if (!startPositionApplied.element && player.startPositionMs > 0L) {
                        exoPlayer.seekTo(player.startPositionMs)
                    }
                    startPositionApplied.element = true
                }
                PlayerScreenDisposeListeners(exoPlayer, listener, analyticsListener)
            }
        }
        // Position poller and periodic VOD progress.
        LaunchedEffect(exoPlayer) {
            // Without an ExoPlayer, VLC is playing live, and this poller ends at once.
            val activePlayer = exoPlayer ?: return@LaunchedEffect
            var lastProgressAtMs = SystemClock.elapsedRealtime()
            while (true) {
                // While the seek bar is being dragged, the position is not overwritten, so the
                // thumb stays where the user holds it.
                if (!draggingSeekBar.value) {
                    playbackPositionMs.value = activePlayer.currentPosition.coerceAtLeast(0L)
                }
                // Duration is taken only when positive; an unknown duration keeps the last value.
                if (activePlayer.duration > 0L) playbackDurationMs.value = activePlayer.duration
                if (isLivePlayback) {
                    livePositionMs.value = activePlayer.currentPosition.coerceAtLeast(0L)
                    liveBufferedMs.value = activePlayer.bufferedPosition.coerceAtLeast(0L)
                } else if (activePlayer.isPlaying && SystemClock.elapsedRealtime() - lastProgressAtMs >= VOD_PROGRESS_INTERVAL_MS) {
                    lastProgressAtMs = SystemClock.elapsedRealtime()
                    emitVodProgress(false, activePlayer, onVodProgress, playbackPositionMs, playbackDurationMs, playbackEnded, false)
                }
                delay(1_000L)
            }
        }
        // The end of a VOD item is reported once; then the next episode or recommendations are offered.
        LaunchedEffect(playbackEnded.value) {
            // Runs each time playbackEnded changes. The completion report passes true as its last
            // argument, where the periodic, stop and close reports pass false; the next-episode
            // prompt takes priority over the recommendations sheet.
            if (!isLivePlayback && playbackEnded.value && !completionProgressReported.value) {
                completionProgressReported.value = true
                emitVodProgress(false, exoPlayer, onVodProgress, playbackPositionMs, playbackDurationMs, playbackEnded, true)
                if (state.playerHasNextEpisode) {
                    showNextEpisodePrompt.value = true
                } else if (state.playerRecommendations.isNotEmpty()) {
                    PlayerScreenRecommendationsOpen(showRecommendationsSheet)()
                }
            }
        }
        // Short-segment HLS stays with ExoPlayer when the engine is chosen automatically.
        LaunchedEffect(activePlaybackUrlRaw) {
            // Runs when the raw URL changes, for instance on a source switch, but not on reload
            // nonces. Adding the id to exoPreferredStreamIds makes useVlcForLive false on the next
            // recomposition, which drops the VLC objects and builds an ExoPlayer.
            if (useVlcForLive && engineAutoAllowed && currentStreamId !in exoPreferredStreamIds &&
                needsExo(activePlaybackUrlRaw, userAgent)
            ) {
                exoPreferredStreamIds.add(currentStreamId)
                AppLog.i("LatiinX-Playback", "short-segment hls keeps exo streamId=$currentStreamId")
            }
        }
        DisposableEffect(currentStreamId) {
            // Keyed on the stream id; the result built by PlaybackEndDisposable runs when that id
            // changes or the screen leaves.
            PlaybackEndDisposable(liveChannelSession, isLivePlayback, isTvDevice, currentStreamId, isFireTv)
        }

        // VLC engine (live only).
        val libVlc: LibVLC? = if (useVlcForLive) {
            // One LibVLC per item while VLC is the engine, created with options against dropping
            // or skipping late frames and for HTTP reconnects.
            remember { LibVLC(context, arrayListOf("--no-drop-late-frames", "--no-skip-frames", "--http-reconnect")) }
        } else {
            null
        }
        DisposableEffect(libVlc) { VlcDisposer(this, libVlc) }
        // A MediaPlayer exists only alongside a LibVLC; it is null whenever ExoPlayer plays.
        val vlcPlayer: MediaPlayer? = remember(libVlc) { libVlc?.let { MediaPlayer(it) } }
        DisposableEffect(vlcPlayer) {
            val activeVlcPlayer = vlcPlayer
            if (activeVlcPlayer == null) VlcPlayerReleaseNoOp() else VlcPlayerReleaseDispose(this, activeVlcPlayer)
        }
        // Registers the event listener again for each player and URL, so events are handled
        // against the URL now playing; each event is posted to the main looper before
        // VlcEventHandlerAction deals with it.
        DisposableEffect(vlcPlayer, activePlaybackUrl) {
            val activeVlcPlayer = vlcPlayer
            if (!useVlcForLive) {
                VlcListenerUnusedDispose()
            } else if (activeVlcPlayer == null) {
                VlcListenerNoPlayerDispose()
            } else {
                activeVlcPlayer.setEventListener { event ->
                    mainHandler.post(
                        VlcEventHandlerAction(
                            event, liveChannelSession, vlcDecoderFaults, mainHandler, activeVlcPlayer,
                            currentStreamId, isTvDevice, isAmlogicDevice, registerSourceDownSignal,
                            activePlaybackUrl, attemptQuietVlcRestart, trySwitchLiveSource, context,
                            livePlaybackState, liveIsPlaying, liveLastBufferingPercent, vlcBufferPlateauSinceMs,
                            liveLastProgressRealtimeMs, liveBufferedMs, liveRecoveryStep, vlcQuickRestartCount,
                            vlcBufferDropCount, vlcStallRestartCount, vlcLastAudioProgressRealtimeMs,
                            sourceDownSignalCount, vlcRelaunchTimes, vlcGaveUpAtMs, engineHints, livePositionMs,
                            liveSourceIndex, liveReloadNonce, liveRequestNonce, engineAutoAllowed, useVlcForLive,
                            vlcFallbackStreamIds, exoPreferredStreamIds,
                        )
                    )
                }
                VlcListenerDispose(mainHandler, activeVlcPlayer, this)
            }
        }
        // Loads media again for each player, URL or live reload. HARDWARE forces hardware
        // decoding, SOFTWARE turns it off, and AUTO enables it without forcing.
        LaunchedEffect(vlcPlayer, activePlaybackUrl, liveReloadNonce.value) {
            val activeVlcPlayer = vlcPlayer ?: return@LaunchedEffect
            val activeLibVlc = libVlc ?: return@LaunchedEffect
            val media = Media(activeLibVlc, Uri.parse(activePlaybackUrl))
            when (settings.decoder) {
                LiveDecoderPreference.HARDWARE -> media.setHWDecoderEnabled(true, true)
                LiveDecoderPreference.SOFTWARE -> media.setHWDecoderEnabled(false, false)
                LiveDecoderPreference.AUTO -> media.setHWDecoderEnabled(true, false)
            }
            // VLC's network caching is in milliseconds: 1500 ms per unit of the normalized buffer
            // limit. Example: a limit of 4 gives 6000 ms.
            media.addOption(":network-caching=${settings.normalizedBufferSizeLimit * 1_500}")
            // A blank user agent adds no option, leaving VLC's own.
            if (userAgent.isNotBlank()) media.addOption(":http-user-agent=$userAgent")
            activeVlcPlayer.media = media
            media.release()
            activeVlcPlayer.play()
            AppLog.i("LatiinX-Playback", "vlc play streamId=$currentStreamId index=${liveSourceIndex.value} url=$activePlaybackUrl")
        }
        // Holds the attachment state that the view's update block records, for the dispose step of
        // the VLC player.
        val vlcSurfaceState = remember { VlcSurfaceStateHolder() }
        DisposableEffect(vlcPlayer) { VlcSurfaceDisposeResult(vlcSurfaceState, vlcPlayer, this) }

        // Leaving the app pauses playback and saves VOD progress; coming back resumes it.
        DisposableEffect(lifecycleOwner, exoPlayer, vlcPlayer) {
            // ON_STOP saves VOD progress before pausing either engine, skipping a released VLC
            // player. ON_START resumes ExoPlayer only if playback has not ended, so a finished VOD
            // stays stopped.
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_STOP -> {
                        emitVodProgress(isLivePlayback, exoPlayer, onVodProgress, playbackPositionMs, playbackDurationMs, playbackEnded, false)
                        exoPlayer?.pause()
                        vlcPlayer?.takeIf { !it.isReleased }?.pause()
                    }
                    Lifecycle.Event.ON_START -> {
                        if (!playbackEnded.value) exoPlayer?.play()
                        vlcPlayer?.takeIf { !it.isReleased }?.play()
                    }
                    else -> Unit
                }
            }
            // The observer is added once per owner and player pair; LifecycleObserverRemover
            // receives it for the dispose step.
            lifecycleOwner.lifecycle.addObserver(observer)
            LifecycleObserverRemover(lifecycleOwner, observer)
        }
        LaunchedEffect(currentStreamId) {
            // Asks for the guide once per live stream when none is cached for it; a cached empty
            // list counts as present and asks for nothing.
            if (isLivePlayback && currentStreamId.isNotBlank() && state.liveEpgByStreamId[currentStreamId] == null) onRefreshEpg()
        }
        // Overlay auto-hide; any interaction restarts the timer, an open sheet keeps it up.
        LaunchedEffect(showOverlayControls.value, liveOverlayTick.value, overlayControlsInteractionTick.value) {
            if (showOverlayControls.value) {
                // After the delay, the overlay hides only if no sheet, menu, notice or drag is
                // active; otherwise it stays up until a key change restarts this effect.
                delay(OVERLAY_AUTO_HIDE_MS)
                if (!showChannelsSheet.value && !showEpgSheet.value && !showRecommendationsSheet.value &&
                    !showTrackMenu.value && !showSourceDownNotice.value && !draggingSeekBar.value
                ) {
                    showOverlayControls.value = false
                    // runCatching ignores the exception requestFocus throws when the requester is
                    // not attached yet.
                    runCatching { rootFocusRequester.requestFocus() }
                }
            }
        }
        // The root takes focus once on entry, so key events arrive before anything is touched.
        LaunchedEffect(Unit) { runCatching { rootFocusRequester.requestFocus() } }

        // Saves VOD progress before leaving.
        val closePlayer: () -> Unit = {
            emitVodProgress(isLivePlayback, exoPlayer, onVodProgress, playbackPositionMs, playbackDurationMs, playbackEnded, false)
            onClose()
        }
        // Back closes the top layer first, in this order: notice, channels, guide,
        // recommendations, track menu; only when none is open does it close the player.
        BackHandler {
            when {
                showSourceDownNotice.value -> HideSourceDownNotice(showSourceDownNotice)()
                showChannelsSheet.value -> HideChannelsSheet(showChannelsSheet)()
                showEpgSheet.value -> HideEpgSheetAndOverlay(showEpgSheet, showOverlayControls)()
                showRecommendationsSheet.value -> HideRecommendationsSheet(showRecommendationsSheet)()
                showTrackMenu.value -> showTrackMenu.value = false
                else -> closePlayer()
            }
        }
        // With ExoPlayer, the helper also gets the player and progress state; without one, the
        // sheet just closes and the recommendation opens.
        val openRecommendation: (String) -> Unit = if (exoPlayer != null) {
            OpenRecommendation(
                isLivePlayback, onOpenRecommendation, showRecommendationsSheet, exoPlayer,
                onVodProgress, playbackPositionMs, playbackDurationMs, playbackEnded,
            )
        } else {
            { recommendationId ->
                showRecommendationsSheet.value = false
                onOpenRecommendation(recommendationId)
            }
        }
        // Channel keys and vertical swipes switch channels only for live playback with at least
        // two visible channels.
        val canHandleLiveChannelNavigation = isLivePlayback && state.visibleChannels.size > 1
        val overlayToggle = PlayerScreenOverlayToggle(revealOverlayControls, showOverlayControls)
        val channelOffsetSwitch = LiveChannelOffsetSwitch(switchLiveChannelByOffset)
        // Guide entries cached for this stream, empty when there are none; both the status panel
        // and the guide sheet use them.
        val programs = state.liveEpgByStreamId[currentStreamId].orEmpty()

        // The root box holds focus for key input and takes taps and vertical drags anywhere on the
        // screen.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .focusRequester(rootFocusRequester)
                .onKeyEvent { keyEvent ->
                    if (keyEvent.type != KeyEventType.KeyUp) return@onKeyEvent false
                    // Every key-up, handled or not, counts as interaction and restarts the
                    // auto-hide timer.
                    overlayControlsInteractionTick.value = overlayControlsInteractionTick.value + 1
                    // Returning false leaves the key to focused overlay controls. Example: DPAD_UP
                    // with the overlay hidden on a live list of 10 channels switches to the
                    // previous one; with the overlay shown, it passes on. Centre or Enter only
                    // opens a hidden overlay.
                    when (keyEvent.key.nativeKeyCode) {
                        AndroidKeyEvent.KEYCODE_DPAD_CENTER, AndroidKeyEvent.KEYCODE_ENTER ->
                            if (!showOverlayControls.value) { overlayToggle(); true } else false
                        AndroidKeyEvent.KEYCODE_DPAD_UP, AndroidKeyEvent.KEYCODE_CHANNEL_UP ->
                            !showOverlayControls.value && canHandleLiveChannelNavigation && channelOffsetSwitch(-1)
                        AndroidKeyEvent.KEYCODE_DPAD_DOWN, AndroidKeyEvent.KEYCODE_CHANNEL_DOWN ->
                            !showOverlayControls.value && canHandleLiveChannelNavigation && channelOffsetSwitch(1)
                        AndroidKeyEvent.KEYCODE_MENU, AndroidKeyEvent.KEYCODE_GUIDE ->
                            if (isLivePlayback) { ShowEpgSheetAction(showEpgSheet, showChannelsSheet, liveOverlayTick, onRefreshEpg)(); true } else false
                        else -> false
                    }
                }
                .focusable()
                .pointerInput(Unit) { detectTapGestures(onTap = { overlayToggle() }) }
                .pointerInput(canHandleLiveChannelNavigation) {
                    // The pointerInput block is keyed on the navigation flag, so it restarts when
                    // the flag changes; the distance gathers in verticalDrag, is reset at the
                    // start of each drag and is turned into a channel offset when the drag ends.
                    detectVerticalDragGestures(
                        onDragStart = PlayerScreenDragReset(verticalDrag),
                        onDragEnd = PlayerScreenDragSwitch(canHandleLiveChannelNavigation, verticalDrag, switchLiveChannelByOffset),
                        onVerticalDrag = PlayerScreenDragChange(canHandleLiveChannelNavigation, verticalDrag),
                    )
                },
        ) {
            // The ExoPlayer view comes first; the VLC layout appears only when there is no
            // ExoPlayer.
            if (exoPlayer != null) {
                AndroidView(
                    factory = PlayerScreenViewFactory(false, AspectRatioFrameLayout.RESIZE_MODE_FIT, exoPlayer),
                    update = PlayerScreenResizeView(exoPlayer, false, AspectRatioFrameLayout.RESIZE_MODE_FIT),
                    modifier = Modifier.fillMaxSize(),
                )
            } else if (vlcPlayer != null) {
                // The layout's tag carries its attachment state. Views are attached again only
                // when a different player arrives and the layout is not being disposed: the
                // previous player is detached first, with failures ignored, and the reload nonce
                // at attach time is recorded.
                AndroidView(
                    factory = VlcLayoutFactory,
                    update = { layout ->
                        val surfaceState = layout.tag as VlcSurfaceAttachmentState
                        vlcSurfaceState.state = surfaceState
                        if (!surfaceState.disposing && surfaceState.player !== vlcPlayer) {
                            surfaceState.player?.let { previous -> runCatching { previous.detachViews() } }
                            vlcPlayer.attachViews(layout, null, false, false)
                            surfaceState.player = vlcPlayer
                            surfaceState.lastReattachToken = liveReloadNonce.value
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }

            // Loading panel until the first VOD frame, or while a live stream opens.
            val loading = if (isLivePlayback) {
                // Live counts as loading in every state except ready and ended; VOD counts as
                // loading until its first frame is rendered.
                livePlaybackState.value != Player.STATE_READY && livePlaybackState.value != Player.STATE_ENDED
            } else {
                !vodFirstFrameRendered.value
            }
            // The source-down notice replaces the loading panel.
            if (loading && !showSourceDownNotice.value) {
                Surface(
                    modifier = Modifier.align(Alignment.Center),
                    shape = RoundedCornerShape(14.dp),
                    color = Color(0xCC120F1A),
                ) {
                    // Live always passes 0 as its buffered percent, while VOD passes its own; each
                    // kind passes its own state holder.
                    PlayerScreenLoadingContent(if (isLivePlayback) 0 else vodBufferedPercent.value, if (isLivePlayback) livePlaybackState else vodPlaybackState)()
                }
            }

            if (showOverlayControls.value) {
                // Focus changes anywhere inside the overlay go to OverlayFocusChangeHandler with
                // the hasFocus flag and the interaction tick.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0x66000000))
                        .padding(24.dp)
                        .onFocusChanged { OverlayFocusChangeHandler(overlayControlsFocused, overlayControlsInteractionTick)(it.hasFocus) },
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(
                            text = player.title,
                            color = Color.White,
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )
                        if (isLivePlayback) {
                            Button(onClick = ShowChannelsSheetAction(showChannelsSheet, showEpgSheet, liveOverlayTick)) { Text("Canales") }
                            Button(onClick = ShowEpgSheetAction(showEpgSheet, showChannelsSheet, liveOverlayTick, onRefreshEpg)) { Text("Guía") }
                        }
                        if (state.playerRecommendations.isNotEmpty()) {
                            Button(onClick = ToggleRecommendationsSheet(showRecommendationsSheet, showChannelsSheet, showEpgSheet)) { Text("Recomendados") }
                        }
                        // Track choices exist only for ExoPlayer VOD.
                        if (exoPlayer != null && !isLivePlayback) {
                            Button(onClick = { showTrackMenu.value = !showTrackMenu.value }) { Text("Audio y subtítulos") }
                        }
                        Button(onClick = closePlayer) { Text("Cerrar") }
                    }
                    Spacer(modifier = Modifier.weight(1f))
                    if (isLivePlayback) {
                        LiveStatusPanel(
                            programs = programs,
                            engine = liveEngine.value,
                            livePlaybackState = livePlaybackState.value,
                            sourceIndex = liveSourceIndex.value,
                            sourceCount = liveCandidates.size,
                        )
                    } else if (exoPlayer != null) {
                        val effectiveDurationMs = playbackDurationMs.value
                        // While dragging, the clock and the slider show the pending position
                        // instead of the player's.
                        val shownPositionMs = if (draggingSeekBar.value) pendingSeekPositionMs.value else playbackPositionMs.value
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // The toggle asks the player itself whether it is playing; the label
                            // reads the isPlaying state.
                            Button(onClick = { if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play() }) {
                                Text(if (isPlaying.value) "Pausa" else "Reproducir")
                            }
                            Text(formatLivePlaybackClock(shownPositionMs), color = Color.White)
                            // The slider runs from 0 to 1 and is disabled at 0 while the duration
                            // is unknown. Example: 30 min into a 2 h film, 1,800,000 / 7,200,000
                            // gives 0.25.
                            Slider(
                                value = if (effectiveDurationMs > 0L) (shownPositionMs.toFloat() / effectiveDurationMs).coerceIn(0f, 1f) else 0f,
                                onValueChange = SeekBarDragHandler(effectiveDurationMs, draggingSeekBar, pendingSeekPositionMs),
                                onValueChangeFinished = SeekBarDragEndAction(draggingSeekBar, exoPlayer, pendingSeekPositionMs, playbackPositionMs),
                                enabled = effectiveDurationMs > 0L,
                                modifier = Modifier.weight(1f),
                            )
                            Text(formatLivePlaybackClock(effectiveDurationMs), color = Color.White)
                        }
                    }
                }
            }

            if (showTrackMenu.value && exoPlayer != null) {
                TrackMenu(exoPlayer = exoPlayer, onDismiss = { showTrackMenu.value = false })
            }

            if (showChannelsSheet.value) {
                SidePanel(title = "Canales", onClose = HideChannelsSheet(showChannelsSheet)) {
                    OutlinedTextField(
                        value = channelQuery.value,
                        onValueChange = ChannelQueryChange(channelQuery),
                        label = { Text("Buscar canal") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Case-insensitive substring match on the trimmed query; a blank query lists
                    // every visible channel.
                    val query = channelQuery.value.trim()
                    val channels = if (query.isBlank()) state.visibleChannels else state.visibleChannels.filter { it.name.contains(query, ignoreCase = true) }
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        content = ChannelListContent(
                            channels,
                            currentStreamId,
                            LiveChannelSelected(onSwitchLiveChannel, showChannelsSheet, showOverlayControls, liveOverlayTick),
                        ),
                    )
                }
            }

            if (showEpgSheet.value) {
                SidePanel(title = "Guía de programación", onClose = HideEpgSheetAndOverlay(showEpgSheet, showOverlayControls)) {
                    // A spinner shows only while this stream's guide is loading and nothing is
                    // cached; a loaded but empty guide shows the message instead. The list below
                    // is drawn in every case.
                    if (state.loadingEpgStreamId == currentStreamId && programs.isEmpty()) {
                        CircularProgressIndicator(color = LX.acentoIntenso)
                    } else if (programs.isEmpty()) {
                        Text("Sin guía disponible para este canal.", color = Color.White)
                    }
                    LazyColumn(modifier = Modifier.fillMaxWidth(), content = EpgProgramListContent(programs, isTvDevice))
                }
            }

            if (showRecommendationsSheet.value) {
                SidePanel(title = "También puedes ver", onClose = HideRecommendationsSheet(showRecommendationsSheet)) {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        content = RecommendationsListContent(state.playerRecommendations, openRecommendation),
                    )
                }
            }

            // The prompt needs both its flag and a next episode that is still available.
            if (showNextEpisodePrompt.value && state.playerHasNextEpisode) {
                Surface(
                    modifier = Modifier.align(Alignment.BottomEnd).padding(24.dp).width(360.dp),
                    shape = RoundedCornerShape(14.dp),
                    color = Color(0xEE120F1A),
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("Siguiente episodio", color = Color.White, style = MaterialTheme.typography.titleMedium)
                        state.playerNextEpisodeTitle?.let { Text(it, color = Color(0xFFE3DFEC), maxLines = 2, overflow = TextOverflow.Ellipsis) }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Button(
                                onClick = PlayNextEpisodeAction(
                                    showNextEpisodePrompt, isLivePlayback, playbackEnded, exoPlayer, onVodProgress,
                                    playbackPositionMs, playbackDurationMs, onPlayNextEpisode,
                                ),
                            ) { Text("Ver ahora") }
                            if (state.playerRecommendations.isNotEmpty()) {
                                TextButton(onClick = ShowRecommendationsSheetAction(showNextEpisodePrompt, showRecommendationsSheet)) { Text("Otras opciones") }
                            }
                            TextButton(onClick = HideNextEpisodePromptAction(showNextEpisodePrompt)) { Text("Cerrar") }
                        }
                    }
                }
            }

            // The notice stays up until one of its buttons or Back clears showSourceDownNotice;
            // meanwhile it keeps the overlay from hiding.
            if (showSourceDownNotice.value) {
                Surface(
                    modifier = Modifier.align(Alignment.Center).padding(24.dp),
                    shape = RoundedCornerShape(14.dp),
                    color = Color(0xEE120F1A),
                ) {
                    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        PlayerScreenErrorMessage(isLivePlayback)()
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            SourceDownNoticeButton(
                                state.playerRecommendations, showSourceDownNotice, showRecommendationsSheet,
                                showChannelsSheet, showEpgSheet, showOverlayControls, liveOverlayTick, isLivePlayback,
                            )
                            SourceDownDismissButton(
                                showSourceDownNotice, isLivePlayback, state.playerRecommendations,
                                showChannelsSheet, showOverlayControls, liveOverlayTick,
                            )()
                        }
                    }
                }
            }
        }
    }
}

/** Live status: engine, source, and the programme now on air with its progress. */
@Composable
private fun LiveStatusPanel(
    programs: List<EpgProgram>,
    engine: LiveEngine,
    livePlaybackState: Int,
    sourceIndex: Int,
    sourceCount: Int,
) {
    // Entries are searched in start order. The current one is the entry flagged nowPlaying, else
    // the first whose [start, end) holds now; the next is the first starting at or after the
    // current one's end. The clock is read at composition, so progress moves only when this panel
    // recomposes.
    val nowMs = System.currentTimeMillis()
    val sorted = programs.sortedBy { it.startTimeMs }
    val current = sorted.firstOrNull { it.nowPlaying } ?: sorted.firstOrNull { nowMs in it.startTimeMs until it.endTimeMs }
    val next = current?.let { now -> sorted.firstOrNull { it.startTimeMs >= now.endTimeMs } }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // ExoPlayer state constants are mapped to labels; idle and any other value show
        // "Conectando...".
        val status = when (livePlaybackState) {
            Player.STATE_READY -> "En vivo"
            Player.STATE_BUFFERING -> "Cargando..."
            Player.STATE_ENDED -> "Señal finalizada"
            else -> "Conectando..."
        }
        // The source number is shown from 1: index 0 of 3 candidates reads "fuente 1/3".
        Text(
            text = "$status • ${if (engine == LiveEngine.VLC) "VLC" else "ExoPlayer"} • fuente ${sourceIndex + 1}/$sourceCount",
            color = Color(0xFFE3DFEC),
            style = MaterialTheme.typography.bodyMedium,
        )
        if (current != null) {
            Text("Ahora: ${current.title}", color = Color.White, style = MaterialTheme.typography.titleMedium)
            // The span is at least 1 ms, so a zero-length entry cannot divide by zero, and
            // progress is clamped to 0..1. Example: a 20:00–21:00 programme at 20:15 gives 0.25.
            val span = (current.endTimeMs - current.startTimeMs).coerceAtLeast(1L)
            LinearProgressIndicator(
                progress = NowNextProgressSupplier(((nowMs - current.startTimeMs).toFloat() / span).coerceIn(0f, 1f)),
                modifier = Modifier.fillMaxWidth(),
                color = LX.acentoIntenso,
            )
        }
        if (next != null) {
            Text("Después: ${next.title}", color = Color(0xFFE3DFEC), style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Panel at the right edge that holds one sheet (channels, guide or recommendations). */
@Composable
private fun SidePanel(
    title: String,
    onClose: () -> Unit,
    content: @Composable () -> Unit,
) {
    // A 420dp panel pinned to the right edge at full height, with the content placed below the
    // title row.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
        Surface(
            modifier = Modifier.fillMaxHeight().width(420.dp),
            color = Color(0xF0120F1A),
        ) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(title, color = Color.White, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    TextButton(onClick = onClose) { Text("Cerrar") }
                }
                content()
            }
        }
    }
}

/** Audio and subtitle choices of the ExoPlayer item. */
@Composable
private fun TrackMenu(exoPlayer: ExoPlayer, onDismiss: () -> Unit) {
    // Rebuilt when the player's current tracks change. Supported audio tracks come first, then a
    // fixed "off" entry, then supported subtitle tracks. Unlabelled audio is numbered by its
    // position in the whole list, starting at 1, while subtitles are numbered by their index
    // within their group.
    val choices = remember(exoPlayer.currentTracks) {
        val tracks = exoPlayer.currentTracks
        val out = mutableListOf<TrackChoice>()
        tracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }.forEach { group ->
            for (index in 0 until group.length) {
                if (group.isTrackSupported(index)) {
                    val format = group.getTrackFormat(index)
                    out += TrackChoice("Audio: ${format.label ?: format.language ?: "pista ${out.size + 1}"}", group, index, C.TRACK_TYPE_AUDIO)
                }
            }
        }
        // The off entry has no group, so it never shows a tick.
        out += TrackChoice("Subtítulos: desactivados", null, -1, C.TRACK_TYPE_TEXT, disable = true)
        tracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }.forEach { group ->
            for (index in 0 until group.length) {
                if (group.isTrackSupported(index)) {
                    val format = group.getTrackFormat(index)
                    out += TrackChoice("Subtítulos: ${format.label ?: format.language ?: "pista ${index + 1}"}", group, index, C.TRACK_TYPE_TEXT)
                }
            }
        }
        out
    }
    SidePanel(title = "Audio y subtítulos", onClose = onDismiss) {
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            items(choices.size) { position ->
                val choice = choices[position]
                val selected = choice.group?.isTrackSelected(choice.trackIndex) ?: false
                Text(
                    text = if (selected) "✓ ${choice.label}" else choice.label,
                    color = Color.White,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The off entry disables the text track type; any other choice enables
                            // its type again and overrides it to that single track, then the menu
                            // closes.
                            val builder = exoPlayer.trackSelectionParameters.buildUpon()
                            val group = choice.group
                            if (choice.disable || group == null) {
                                builder.setTrackTypeDisabled(choice.trackType, true)
                            } else {
                                builder.setTrackTypeDisabled(choice.trackType, false)
                                    .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, choice.trackIndex))
                            }
                            exoPlayer.trackSelectionParameters = builder.build()
                            onDismiss()
                        }
                        .padding(vertical = 10.dp),
                )
            }
        }
    }
}

/** One channel of the channel sheet. */
@Composable
internal fun ChannelRow(channel: LiveChannel, isSelected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelected) LX.acentoIntenso.copy(alpha = 0.35f) else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (channel.icon.isNotBlank()) {
            AsyncImage(model = channel.icon, contentDescription = null, modifier = Modifier.width(40.dp))
        }
        // A channel whose number is Int.MAX_VALUE shows only its name.
        Text(
            text = if (channel.num != Int.MAX_VALUE) "${channel.num}  ${channel.name}" else channel.name,
            color = Color.White,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * A getter, so each access builds a new SimpleDateFormat in the current default locale and no
 * instance is shared.
 */
private val epgTimeFormat: SimpleDateFormat
    get() = SimpleDateFormat("HH:mm", Locale.getDefault())

/** One programme of the guide; the one on air shows its progress. */
@Composable
internal fun EpgRow(program: EpgProgram, isTvStyle: Boolean) {
    val nowMs = System.currentTimeMillis()
    // A programme is on air when flagged nowPlaying or when now falls in [start, end); only that
    // row is bold and gets a progress bar.
    val onAir = program.nowPlaying || nowMs in program.startTimeMs until program.endTimeMs
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = if (isTvStyle) 10.dp else 6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = "${epgTimeFormat.format(Date(program.startTimeMs))} - ${epgTimeFormat.format(Date(program.endTimeMs))}  ${program.title}",
            color = Color.White,
            fontWeight = if (onAir) FontWeight.Bold else FontWeight.Normal,
            style = if (isTvStyle) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyLarge,
        )
        if (program.description.isNotBlank()) {
            Text(program.description, color = Color(0xFFBDB7CC), maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        if (onAir) {
            val span = (program.endTimeMs - program.startTimeMs).coerceAtLeast(1L)
            LinearProgressIndicator(
                progress = EpgProgressSupplier(((nowMs - program.startTimeMs).toFloat() / span).coerceIn(0f, 1f)),
                modifier = Modifier.fillMaxWidth(),
                color = LX.acentoIntenso,
            )
        }
    }
}

/** One recommendation of the recommendations sheet. */
@Composable
internal fun RecommendationRow(recommendation: PlayerRecommendation, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The image appears only for a non-blank URL, and the subtitle line only when it is not
        // blank.
        if (recommendation.imageUrl.isNotBlank()) {
            AsyncImage(model = recommendation.imageUrl, contentDescription = null, modifier = Modifier.width(64.dp))
        }
        Column {
            Text(recommendation.title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (recommendation.subtitle.isNotBlank()) {
                Text(recommendation.subtitle, color = Color(0xFFBDB7CC), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
