/*
 * Function object whose every invocation calls the view model's bootstrap.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class Bootstrap(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.bootstrap()
    }
}
