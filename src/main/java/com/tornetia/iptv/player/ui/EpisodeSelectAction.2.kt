package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.SeriesEpisode

internal class EpisodeSelectAction(
    private val selectedEpisode: SeriesEpisode?,
    private val onSelectEpisode: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Does nothing when no episode is selected or its episodeId is null.
        selectedEpisode?.episodeId?.let(onSelectEpisode)
    }
}
