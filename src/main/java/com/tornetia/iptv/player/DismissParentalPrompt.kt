/*
 * No-argument function object that forwards each call to the view model's dismissParentalPrompt.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class DismissParentalPrompt(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissParentalPrompt()
    }
}
