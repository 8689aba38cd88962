package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.tornetia.iptv.player.data.LivePlaybackSettings

/**
 * Muted live preview on the home screen. Falls over to the alternate URL of the stream when the
 * first one ends or fails.
 */
@Composable
fun HomeLiveMiniPlayer(
    url: String,
    userAgent: String,
    settings: LivePlaybackSettings,
    modifier: Modifier = Modifier,
) {
    // TODO
}
