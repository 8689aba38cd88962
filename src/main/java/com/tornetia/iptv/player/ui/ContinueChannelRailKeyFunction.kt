/*
 * Turns a key function that takes an index and a channel into the index-only form by looking up
 * items[index] first.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

class ContinueChannelRailKeyFunction(
    private val key: (Int, LiveChannel) -> Any,
    private val items: List<LiveChannel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
