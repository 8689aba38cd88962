/*
 * Shows a live preview on the home screen. The stream URL and its alternate form an ordered
 * candidate list, and state held per URL (candidate index, recovery counters, reload nonce,
 * failure count, disabled flag) decides which candidate plays. A player is built for the chosen
 * raw URL and nonce, and a DisposableEffect attaches an event listener to it. Moving to another
 * candidate or bumping the nonce builds a fresh player. Once the failure limit is reached the
 * player becomes null and only the black box remains.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import com.tornetia.iptv.player.data.LivePlaybackSettings
import com.tornetia.iptv.player.logging.AppLog

/** After this many failures the preview stops trying and stays black. */
private const val MINI_PREVIEW_MAX_FAILURES = 4

/**
 * Live preview on the home screen (always ExoPlayer). Moves to the alternate URL of the stream when
 * the current one ends or fails, and gives up after repeated failures.
 */
@Composable
fun HomeLiveMiniPlayer(
    url: String,
    userAgent: String,
    settings: LivePlaybackSettings,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val isTvDevice = rememberDeviceProfile().isTv
    // Keyed on url and stream format only. listOfNotNull drops the alternate when
    // buildAlternateLivePlaybackUrl returns null, which leaves a single candidate.
    val playbackCandidates = remember(url, settings.streamFormat) {
        prioritizeLivePlaybackCandidates(
            listOfNotNull(url, buildAlternateLivePlaybackUrl(url)),
            settings.streamFormat,
            isTvDevice,
            false,
        )
    }
    // All six states are keyed on url, so a new URL starts again at the first candidate, with
    // zeroed counters and the preview enabled.
    val sourceIndex = remember(url) { mutableStateOf(0) }
    val behindLiveRecoveryCount = remember(url) { mutableStateOf(0) }
    val recoveryStep = remember(url) { mutableStateOf(0) }
    val reloadNonce = remember(url) { mutableStateOf(0) }
    val miniPreviewDisabled = remember(url) { mutableStateOf(false) }
    val miniFailureCount = remember(url) { mutableStateOf(0) }
    // If sourceIndex points past the list, for example index 1 with only one candidate, the bare
    // url is played.
    val activePlaybackUrlRaw = playbackCandidates.getOrElse(sourceIndex.value) { url }
    // The raw URL keys the player and is the value switchToNextMiniSource looks up. Only the form
    // that carries the nonce is handed to the player.
    val activePlaybackUrl = appendReconnectNonce(activePlaybackUrlRaw, reloadNonce.value)
    // With the limit of 4, the fourth call disables the preview and logs once. Later calls keep
    // counting, but the disabled check stops repeat logs.
    val registerMiniFailure: (String) -> Unit = { reason ->
        miniFailureCount.value = miniFailureCount.value + 1
        if (miniFailureCount.value >= MINI_PREVIEW_MAX_FAILURES && !miniPreviewDisabled.value) {
            miniPreviewDisabled.value = true
            AppLog.w("LatiinX-Playback", "mini preview disabled reason=$reason failures=${miniFailureCount.value} url=$activePlaybackUrl")
        }
    }

    val player: ExoPlayer? = if (url.isBlank() || miniPreviewDisabled.value) {
        null
    } else {
        // A new raw URL or nonce builds a new player. The same pair reuses the remembered player
        // across recompositions.
        remember(activePlaybackUrlRaw, reloadNonce.value) {
            buildStreamingPlayer(context, activePlaybackUrl, userAgent, isLiveSource = true, settings.normalizedBufferSizeLimit)
        }
    }
    // Keyed on the player, so the previous effect is disposed before the listener is added to a
    // replacement.
    DisposableEffect(player) {
        if (player == null) {
            HomeLiveMiniPlayerNoopEffect()
        } else {
            val listener = MiniPlayerEventListener(
                activePlaybackUrl,
                sourceIndex,
                playbackCandidates,
                activePlaybackUrlRaw,
                behindLiveRecoveryCount,
                recoveryStep,
                reloadNonce,
                registerMiniFailure,
                player,
                miniPreviewDisabled,
            )
            player.addListener(listener)
            HomeLiveMiniPlayerReleaseEffect(player, listener)
        }
    }
    Box(modifier = modifier.background(Color.Black)) {
        if (player != null) {
            AndroidView(
                factory = PlayerScreenViewFactory(true, AspectRatioFrameLayout.RESIZE_MODE_FIT, player),
                update = PlayerScreenResizeView(player, true, AspectRatioFrameLayout.RESIZE_MODE_FIT),
                modifier = Modifier.matchParentSize(),
            )
        }
    }
}
