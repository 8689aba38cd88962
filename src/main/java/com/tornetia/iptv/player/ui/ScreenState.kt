/*
 * Sealed set of screens the UI can show; only Player and Trailer carry data, while the other
 * states are singletons.
 */
package com.tornetia.iptv.player.ui

sealed interface ScreenState {
    data object Loading : ScreenState
    data object EnterCode : ScreenState
    data object Login : ScreenState
    data object Home : ScreenState
    /**
     * Every Player field except title and url has an empty or zero default, so callers pass only
     * the fields their content needs.
     */
    data class Player(
        val title: String,
        val url: String,
        val isLive: Boolean = false,
        val streamId: String = "",
        val liveCandidateUrls: List<String> = emptyList(),
        val movieStreamId: String = "",
        val seriesId: String = "",
        val episodeId: String = "",
        val startPositionMs: Long = 0L
    ) : ScreenState
    data class Trailer(val title: String, val url: String) : ScreenState
}
