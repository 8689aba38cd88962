package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

// contentType padrao do itemsIndexed: acessa o item e devolve null (um unico tipo).
class LiveChannelListContentType(
    private val items: List<LiveChannel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Keeps the out-of-range throw; null puts every row in one content type.
        items[index]
        return null
    }
}
