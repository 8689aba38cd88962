package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

/**
 * Callback for dismissUpdatePrompt; it holds the view model and nothing else.
 */
internal class DismissUpdatePrompt(private val receiver: AppViewModel) : () -> kotlin.Unit {
    override fun invoke() {
        receiver.dismissUpdatePrompt()
    }
}
