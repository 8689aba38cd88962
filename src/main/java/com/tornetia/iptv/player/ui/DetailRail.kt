/*
 * Pairs a title with an ordered list of PlatformItem entries.
 */
package com.tornetia.iptv.player.ui

internal data class DetailRail(
    val title: String,
    val items: List<PlatformItem>
)
