/*
 * Gives null as the content type for every index, so all rail rows share one type.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

class ContinueChannelRailContentType(
    private val items: List<LiveChannel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
