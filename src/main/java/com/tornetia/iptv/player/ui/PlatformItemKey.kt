package com.tornetia.iptv.player.ui

// Prefix keeps movie and series ids from colliding in the same list
internal object PlatformItemKey : (PlatformItem) -> String {
    /**
     * Example: streamId 5 gives "m_5" and seriesId 5 gives "s_5", so the keys differ.
     */
    override fun invoke(item: PlatformItem): String = when (item) {
        is PlatformItem.Movie -> "m_${item.item.streamId}"
        is PlatformItem.Series -> "s_${item.item.seriesId}"
    }
}
