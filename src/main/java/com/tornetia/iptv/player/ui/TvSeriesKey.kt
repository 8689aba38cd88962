/*
 * Builds each grid item key from the series id and its index through uniqueListKey.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.SeriesItem

internal object TvSeriesKey : (Int, SeriesItem) -> Any {
    override fun invoke(
        index: Int,
        series: SeriesItem,
    ): Any = uniqueListKey(series.seriesId, index)
}
