/*
 * Turns a span function that also takes the series into the two-argument form a lazy grid span
 * lambda takes. It finds the series by index in a fixed list.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.tornetia.iptv.player.data.SeriesItem

internal class TvSeriesItemSpan(
    private val span: (LazyGridItemSpanScope, Int, SeriesItem) -> GridItemSpan,
    private val items: List<SeriesItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, index, items[index])
}
