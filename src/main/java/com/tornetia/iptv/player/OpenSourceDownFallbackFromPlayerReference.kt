/*
 * Forwards each no-argument invocation of this callback to the view model's
 * openSourceDownFallbackFromPlayer.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class OpenSourceDownFallbackFromPlayerReference(private val viewModel: AppViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.openSourceDownFallbackFromPlayer()
    }
}
