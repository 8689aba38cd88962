/*
 * Wraps a series episode comparator and compares titles only when the base comparator returns 0,
 * so the base order always wins.
 */
package com.tornetia.iptv.player.data

import kotlin.comparisons.compareValues

internal class SeriesEpisodeTitleThenComparator(
    private val base: Comparator<SeriesEpisode>,
) : Comparator<SeriesEpisode> {
    override fun compare(a: SeriesEpisode, b: SeriesEpisode): Int {
        val primary = base.compare(a, b)
        if (primary != 0) return primary
        return compareValues(a.title, b.title)
    }
}
