/*
 * Adapts a span function that needs the channel to the (scope, index) form a lazy grid asks for.
 * It looks the channel up in items at that index.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.tornetia.iptv.player.data.LiveChannel

internal class LiveGridCellSpan(
    private val span: (LazyGridItemSpanScope, Int, LiveChannel) -> GridItemSpan,
    private val items: List<LiveChannel>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        return span(scope, index, items[index])
    }
}
