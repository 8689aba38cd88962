/*
 * Passes each limit given to this callback, unchanged, to the view model's
 * updateLiveBufferSizeLimit; no range check happens here.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class UpdateLiveBufferSizeLimitReference(private val viewModel: AppViewModel) :
    (Int) -> Unit {
    override fun invoke(limit: Int) {
        viewModel.updateLiveBufferSizeLimit(limit)
    }
}
