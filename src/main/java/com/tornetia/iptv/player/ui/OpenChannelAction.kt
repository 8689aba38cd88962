/*
 * Wraps a possibly null channel as a no-argument action that opens it, or does nothing when it is
 * null.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

internal class OpenChannelAction(
    private val selectedChannel: LiveChannel?,
    private val onOpenChannel: (LiveChannel) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (selectedChannel != null) {
            onOpenChannel(selectedChannel)
        }
    }
}
