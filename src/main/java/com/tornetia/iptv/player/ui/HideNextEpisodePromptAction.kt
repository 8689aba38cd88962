/*
 * Hides the next-episode prompt, when invoked, by writing false to its shared Compose state.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class HideNextEpisodePromptAction(
    private val showNextEpisodePrompt: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showNextEpisodePrompt.value = false
    }
}
