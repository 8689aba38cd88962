/*
 * Passes each channel given to this callback, unchanged, to the view model's
 * previewHomeLiveChannel, and holds no state beyond the view model.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.ui.AppViewModel

internal class PreviewHomeLiveChannelReference(private val viewModel: AppViewModel) :
    (LiveChannel) -> Unit {
    override fun invoke(channel: LiveChannel) {
        viewModel.previewHomeLiveChannel(channel)
    }
}
