/*
 * Keys a row by its first series id, or by a fixed label when the row is empty, plus its index.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.SeriesItem

internal fun SeriesRowKey(
    index: Int,
    row: List<SeriesItem>,
): Any = uniqueListKey(row.firstOrNull()?.seriesId ?: "series-row", index)
