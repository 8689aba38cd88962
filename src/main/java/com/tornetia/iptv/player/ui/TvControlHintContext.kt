/*
 * Four contexts for TV control hints: home, catalog browsing, and live or VOD playback.
 */
package com.tornetia.iptv.player.ui

enum class TvControlHintContext {
    HOME,
    CATALOG_BROWSE,
    PLAYER_LIVE,
    PLAYER_VOD,
}
