/*
 * Function object whose every invocation calls the view model's clearMessage.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class ClearMessage(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearMessage()
    }
}
