package com.tornetia.iptv.player.ui

// Default per-item selector: yields no value for any item.
object CategoryStripNoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
