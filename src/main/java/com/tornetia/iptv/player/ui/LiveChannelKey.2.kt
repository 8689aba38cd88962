package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

internal object LiveChannelKey : (Int, LiveChannel) -> Any {
    /**
     * The key pairs the stream id with the row position.
     */
    override fun invoke(
        idx: Int,
        ch: LiveChannel,
    ): Any = uniqueListKey(ch.streamId, idx)
}
