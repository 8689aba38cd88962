/*
 * Callable that closes the recommendations sheet by clearing its shared flag; repeated calls leave
 * it false.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class HideRecommendationsSheet(
    private val showRecommendationsSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRecommendationsSheet.value = false
    }
}
