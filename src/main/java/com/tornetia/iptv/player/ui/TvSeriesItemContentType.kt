package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.SeriesItem

/**
 * items must be the same list the grid counts, or lookups throw.
 */
internal class TvSeriesItemContentType(
    private val items: List<SeriesItem>,
) : (Int) -> Any? {
    // All tiles share the same (null) content type; the lookup still validates the index.
    override fun invoke(
        index: Int,
    ): Any? = items[index].let { null }

}
