package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable
import com.tornetia.iptv.player.data.LiveChannel

/**
 * Full-screen player for [ScreenState.Player]. Live streams play through ExoPlayer or VLC and try
 * the candidate URLs in turn; VOD reports its progress through [onVodProgress]. [state] supplies the
 * channel list, EPG, recommendations, next-episode data and live playback settings.
 */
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
    // TODO rebuilt from the PlayerScreen pieces
}
