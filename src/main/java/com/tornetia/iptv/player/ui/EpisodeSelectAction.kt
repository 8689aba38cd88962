/*
 * Click handler that passes its episode's ID to the episode-selection callback, so the callback
 * itself needs no arguments.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.SeriesEpisode

internal class EpisodeSelectAction(
    private val onSelectEpisode: (String) -> Unit,
    private val episode: SeriesEpisode
) : () -> Unit {
    override fun invoke() = onSelectEpisode(episode.episodeId)
}
