/*
 * Binds one channel to the open callback, so the compact tile's click passes exactly that channel
 * without a new lambda.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

internal class LiveCompactTileOpenAction(
    private val onOpenChannel: (LiveChannel) -> Unit,
    private val channel: LiveChannel
) : () -> Unit {
    override fun invoke() {
        onOpenChannel(channel)
    }
}
