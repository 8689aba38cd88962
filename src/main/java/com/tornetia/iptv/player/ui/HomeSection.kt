package com.tornetia.iptv.player.ui

/**
 * Declaration order fixes each ordinal and the order of `entries`.
 */
internal enum class HomeSection {
    Live, Movies, Series, Platforms
}
