/*
 * Swaps the next-episode prompt for the recommendations sheet, clearing the prompt before the
 * sheet is shown.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class ShowRecommendationsSheetAction(
    private val showNextEpisodePrompt: MutableState<Boolean>,
    private val showRecommendationsSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNextEpisodePrompt.value = false
        showRecommendationsSheet.value = true
    }
}
