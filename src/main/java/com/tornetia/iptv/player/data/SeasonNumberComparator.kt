package com.tornetia.iptv.player.data

/**
 * Orders series episodes by season number, episodes without a season last.
 */
internal class SeasonNumberComparator : Comparator<SeriesEpisode> {
    override fun compare(a: SeriesEpisode, b: SeriesEpisode): Int {
        // Seasons of 0 or below map to Int.MAX_VALUE, so season 0 sorts after season 3.
        val aSeason = if (a.seasonNumber > 0) a.seasonNumber else Int.MAX_VALUE
        val bSeason = if (b.seasonNumber > 0) b.seasonNumber else Int.MAX_VALUE
        return compareValues(aSeason, bSeason)
    }
}
