/*
 * Groups one platform's movies and series for display.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.PlatformGroup
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.VodItem

internal data class PlatformContentBundle(
    val platform: PlatformGroup,
    val movies: List<VodItem>,
    val series: List<SeriesItem>,
) {
    /**
     * Recomputed on each read as the sum of both list sizes, so 3 movies and 2 series give 5.
     */
    val total: Int
        get() = movies.size + series.size
}
