/*
 * Adapts a span function that needs the movie itself into the index-only span signature a lazy
 * grid expects.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.tornetia.iptv.player.data.VodItem

internal class TvMovieCatalogItemSpan(
    private val span: (LazyGridItemSpanScope, Int, VodItem) -> GridItemSpan,
    private val movies: List<VodItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Assumes every grid index is within movies.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, movies[index])
}
