/*
 * Passes each channel given to this callback, unchanged, to the view model's openLiveChannel.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.ui.AppViewModel

internal class OpenLiveChannelReference(private val viewModel: AppViewModel) :
    (LiveChannel) -> Unit {
    override fun invoke(channel: LiveChannel) {
        viewModel.openLiveChannel(channel)
    }
}
