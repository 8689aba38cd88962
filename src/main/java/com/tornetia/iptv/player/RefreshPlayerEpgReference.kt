/*
 * Forwards each no-argument invocation of this callback to the view model's refreshPlayerEpg.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class RefreshPlayerEpgReference(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshPlayerEpg()
    }
}
