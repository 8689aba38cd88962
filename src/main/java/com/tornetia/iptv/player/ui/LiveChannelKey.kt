/*
 * Keys each LiveChannel by its streamId combined with its list index through uniqueListKey.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

internal object LiveChannelKey : (Int, LiveChannel) -> Any {
    override fun invoke(index: Int, channel: LiveChannel): Any {
        return uniqueListKey(channel.streamId, index)
    }
}
