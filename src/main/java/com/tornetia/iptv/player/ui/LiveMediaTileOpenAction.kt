/*
 * Binds one channel to the open callback, so the MediaTile click on non-phone profiles opens
 * exactly that channel.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

internal class LiveMediaTileOpenAction(
    private val onOpenChannel: (LiveChannel) -> Unit,
    private val channel: LiveChannel
) : () -> Unit {
    override fun invoke() {
        onOpenChannel(channel)
    }
}
