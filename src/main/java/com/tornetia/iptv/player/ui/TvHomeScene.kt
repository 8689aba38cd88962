package com.tornetia.iptv.player.ui

/**
 * Declaration order fixes each scene's ordinal and its position in entries.
 */
private enum class TvHomeScene {
    Live,
    Movies,
    Series,
    Platforms,
    Account,
    Settings,
}
