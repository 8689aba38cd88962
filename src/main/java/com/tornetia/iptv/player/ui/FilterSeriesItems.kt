/*
 * Returns the series whose search blob contains the already normalized query, in their original
 * order. Each blob is built from the item and its metadata looked up by seriesId.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia

internal fun filterSeriesItems(
    baseItems: List<SeriesItem>,
    displayMetadata: Map<String, TmdbMedia>,
    normalizedQuery: String,
): ArrayList<SeriesItem> {
    // Capacity is capped at 512; for example, 3000 items reserve 512 slots, and the list still
    // grows if more items match.
    val results = ArrayList<SeriesItem>(minOf(baseItems.size, 512))
    for (item in baseItems) {
        val blob = buildSeriesSearchBlob(item, displayMetadata[item.seriesId])
        if (blob.contains(normalizedQuery)) {
            results.add(item)
        }
    }
    return results
}
