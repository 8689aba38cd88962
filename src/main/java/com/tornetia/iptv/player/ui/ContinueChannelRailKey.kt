package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

internal object ContinueChannelRailKey : (Int, LiveChannel) -> Any {
    /**
     * Matches the index-then-item shape of an indexed lazy-list key lambda.
     */
    override fun invoke(index: Int, channel: LiveChannel): Any {
        // streamId e índice juntos forman la clave de la fila.
        return uniqueListKey(channel.streamId, index)
    }
}
