/*
 * Builds a stable list key for each episode from its series id, episode id and list position.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.SeriesEpisode

internal object EpisodeKey : (Int, SeriesEpisode) -> Any {
    override fun invoke(index: Int, episode: SeriesEpisode): Any =
        "series_detail_episode_${episode.seriesId}_${episode.episodeId}_$index"
}
