/*
 * Draws the poster tile at a given index of the rail's item list. Every tile gets the same width,
 * plus an open action bound to its own item.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.VodItem

internal class PlatformDetailRailItem(private val items: List<PlatformItem>, private val tileWidth: Dp, private val onOpenMovie: (VodItem) -> Unit, private val onOpenSeries: (SeriesItem) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A new action is built on each composition and carries both callbacks, so the item's kind
        // picks which one runs.
        PlatformPosterTile(item, tileWidth, PlatformItemOpenAction(item, onOpenMovie, onOpenSeries))
    }
}
