/*
 * Binds one channel to onOpenChannel as the no-argument click handler for a compact phone tile.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

internal class ContinueChannelPhoneClick(
    private val onOpenChannel: (LiveChannel) -> Unit,
    private val channel: LiveChannel
) : () -> Unit {
    override fun invoke() {
        onOpenChannel(channel)
    }
}
