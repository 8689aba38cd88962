/*
 * Passes each episode id given to this callback, unchanged, to the view model's
 * playSeriesEpisodeFromPicker.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class PlaySeriesEpisodeFromPickerReference(private val viewModel: AppViewModel) :
    (String) -> Unit {
    override fun invoke(episodeId: String) {
        viewModel.playSeriesEpisodeFromPicker(episodeId)
    }
}
