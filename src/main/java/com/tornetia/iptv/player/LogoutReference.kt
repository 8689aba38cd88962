/*
 * Forwards each no-argument invocation of this callback to the view model's logout.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class LogoutReference(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.logout()
    }
}
