/*
 * Click handler that opens the recommendations sheet by setting its visibility state to true.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class PlayerScreenRecommendationsOpen(
    private val showRecommendationsSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showRecommendationsSheet.value = true
    }
}
