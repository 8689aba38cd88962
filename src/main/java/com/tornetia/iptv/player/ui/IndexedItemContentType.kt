package com.tornetia.iptv.player.ui

/**
 * Every in-range index maps to the same null content type.
 */
class IndexedItemContentType(
    private val items: List<*>,
) : (Int) -> Any?{
    // No content type; the lookup still checks the index
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
