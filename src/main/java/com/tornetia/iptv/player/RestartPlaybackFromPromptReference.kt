/*
 * Forwards each no-argument invocation of this callback to the view model's
 * restartPlaybackFromPrompt.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class RestartPlaybackFromPromptReference(private val viewModel: AppViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.restartPlaybackFromPrompt()
    }
}
