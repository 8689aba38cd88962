/*
 * Forwards each no-argument invocation of this callback to the view model's closePlayer.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class ClosePlayerReference(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closePlayer()
    }
}
