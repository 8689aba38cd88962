/*
 * Passes each recommendation id given to this callback, unchanged, to the view model's
 * openPlayerRecommendation.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class OpenPlayerRecommendationReference(private val viewModel: AppViewModel) :
    (String) -> Unit {
    override fun invoke(recommendationId: String) {
        viewModel.openPlayerRecommendation(recommendationId)
    }
}
