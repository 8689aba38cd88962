package com.tornetia.iptv.player.data

/**
 * Lists are kept as passed in; nothing here checks their order or whether any is empty.
 */
data class PreparedData(
    val liveCategories: List<Category>,
    val movieCategories: List<Category>,
    val tvShowCategories: List<Category>,
    val liveChannels: List<LiveChannel>,
    /** Top-watched channels. */
    val mostViewedChannels: List<LiveChannel>,
    /** Channel to preview by default; null when there is none. */
    val defaultPreviewChannel: LiveChannel?,
)
