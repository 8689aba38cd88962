package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

/**
 * Zero-argument callback that calls dismissParentalPrompt on the bound view model.
 */
internal class DismissParentalPrompt(private val receiver: AppViewModel) : () -> kotlin.Unit {
    override fun invoke() {
        receiver.dismissParentalPrompt()
    }
}
