/*
 * Keys a row by index plus its first streamId, else "movie-row".
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.VodItem

internal val RailItemKeySelector: (Int, List<VodItem>) -> Any = { index, row ->
    uniqueListKey(row.firstOrNull()?.streamId ?: "movie-row", index)
}
