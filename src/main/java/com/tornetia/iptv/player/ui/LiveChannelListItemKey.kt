package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

// Chave do itemsIndexed: aplica a funcao `key` ao indice e ao item da lista.
class LiveChannelListItemKey(
    private val key: (Int, LiveChannel) -> Any,
    private val items: List<LiveChannel>,
) : (Int) -> Any {
    /**
     * Throws if index is outside items; Compose requires each returned key to be unique.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
