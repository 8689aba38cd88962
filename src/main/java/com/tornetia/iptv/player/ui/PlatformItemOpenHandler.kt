/*
 * Uses the same dispatch as PlatformItemOpenAction but takes the item on each call, so one
 * instance can serve every item in the header.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.VodItem

internal class PlatformItemOpenHandler(private val onOpenMovie: (VodItem) -> Unit, private val onOpenSeries: (SeriesItem) -> Unit) : (PlatformItem) -> Unit {
    override fun invoke(item: PlatformItem) {
        if (item is PlatformItem.Movie) onOpenMovie(item.item) else if (item is PlatformItem.Series) onOpenSeries(item.item)
    }
}
