package com.tornetia.iptv.player.ui

internal class SeasonItemType(
    private val items: List<Int>,
) : (Int) -> Any? {
    // Season chips share no content type; the item is only read for its bounds check.
    override fun invoke(index: Int): Any? {
        // An index outside items throws here, the same way the key lookup does.
        items[index]
        return null
    }
}
