package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

import com.tornetia.iptv.player.data.SeriesEpisode

// Lazy-list key built from the episode, the selected season and the position.
internal class EpisodeKeyBuilder(
    private val selectedSeason: MutableState<Int?>
) : (Int, SeriesEpisode) -> Any {
    /**
     * Season and index keep keys distinct when an episode id repeats. Changing season changes
     * every key, so items are recreated.
     */
    override fun invoke(index: Int, episode: SeriesEpisode): Any =
        "episode_${episode.seriesId}_${episode.episodeId}_${selectedSeason.value}_$index"
}
