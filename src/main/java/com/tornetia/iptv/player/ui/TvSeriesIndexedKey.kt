/*
 * Turns an index-and-series key function into an index-only lookup over a fixed list. An
 * out-of-range index throws.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.SeriesItem

internal class TvSeriesIndexedKey(
    private val key: (Int, SeriesItem) -> Any,
    private val items: List<SeriesItem>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? = key(index, items[index])
}
