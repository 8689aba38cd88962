/*
 * Breaks ties of a base series episode comparator by episode number.
 */
package com.tornetia.iptv.player.data

internal class EpisodeNumberThenComparator(
    private val base: Comparator<SeriesEpisode>,
) : Comparator<SeriesEpisode> {
    override fun compare(a: SeriesEpisode, b: SeriesEpisode): Int {
        val primary = base.compare(a, b)
        if (primary != 0) return primary
        // Zero or negative numbers become Int.MAX_VALUE, so an unnumbered episode sorts after
        // episode 3.
        val aEpisode = if (a.episodeNumber > 0) a.episodeNumber else Int.MAX_VALUE
        val bEpisode = if (b.episodeNumber > 0) b.episodeNumber else Int.MAX_VALUE
        return compareValues(aEpisode, bEpisode)
    }
}
