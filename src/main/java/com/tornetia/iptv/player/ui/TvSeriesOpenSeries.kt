/*
 * Click handler for one tile. It records the series as selected first, then passes it to the open
 * callback.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

import com.tornetia.iptv.player.data.SeriesItem

internal class TvSeriesOpenSeries(
    private val series: SeriesItem,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val selectedId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedId.value = series.seriesId
        onOpenSeries(series)
    }
}
