/*
 * Focus handler for one tile. It marks the series as selected, then asks the caller to hide the
 * category list.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

import com.tornetia.iptv.player.data.SeriesItem

internal class TvSeriesSelectAndHide(
    private val series: SeriesItem,
    private val onHideCategories: () -> Unit,
    private val selectedId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedId.value = series.seriesId
        onHideCategories()
    }
}
