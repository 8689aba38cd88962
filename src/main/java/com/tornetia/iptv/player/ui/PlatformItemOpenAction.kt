/*
 * Click action with no arguments that opens its stored item through the callback for that item's
 * kind. A movie passes its VodItem and a series passes its SeriesItem.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.VodItem

internal class PlatformItemOpenAction(private val item: PlatformItem, private val onOpenMovie: (VodItem) -> Unit, private val onOpenSeries: (SeriesItem) -> Unit) : () -> Unit {
    override fun invoke() {
        if (item is PlatformItem.Movie) onOpenMovie(item.item) else if (item is PlatformItem.Series) onOpenSeries(item.item)
    }
}
