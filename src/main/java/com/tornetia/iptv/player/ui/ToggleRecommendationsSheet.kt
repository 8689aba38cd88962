/*
 * Callable that flips the recommendations sheet's visibility. When the sheet opens, it also closes
 * the channels and EPG sheets, so none of them stays open beside it.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class ToggleRecommendationsSheet(
    private val showRecommendationsSheet: MutableState<Boolean>,
    private val showChannelsSheet: MutableState<Boolean>,
    private val showEpgSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val show = !showRecommendationsSheet.value
        showRecommendationsSheet.value = show
        // Closing leaves the other sheets alone: going from true to false changes only the
        // recommendations flag.
        if (show) {
            showChannelsSheet.value = false
            showEpgSheet.value = false
        }
    }
}
