/*
 * Turns an (index, channel) key function into the index-only key a lazy grid needs, reading the
 * channel from items.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

internal class LiveGridItemKey(
    private val key: (Int, LiveChannel) -> Any,
    private val items: List<LiveChannel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
