package com.tornetia.iptv.player.ui

private data class DetailRail(
    val title: String,
    val items: List<PlatformItem>
)
