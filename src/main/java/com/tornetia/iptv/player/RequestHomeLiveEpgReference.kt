/*
 * Passes each channel id given to this callback, unchanged, to the view model's
 * requestHomeLiveEpg.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class RequestHomeLiveEpgReference(private val viewModel: AppViewModel) :
    (String) -> Unit {
    override fun invoke(channelId: String) {
        viewModel.requestHomeLiveEpg(channelId)
    }
}
