/*
 * Returns null as the content type for each valid index, so all live grid items share one type.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

internal class LiveGridContentType(
    private val items: List<LiveChannel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
