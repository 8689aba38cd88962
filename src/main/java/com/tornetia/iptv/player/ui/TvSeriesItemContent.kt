/*
 * Draws one series tile of the catalog grid. The title comes from metadata if there is any,
 * otherwise from the series name, and the artwork and subtitle come from helpers. Focusing a tile
 * selects it and hides the categories. Clicking selects it and opens the series. Moving left from
 * the first column closes the info panel and opens the categories. The tile is given its focus
 * requester when one exists for its index, so code holding the same list can focus it.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia

internal class TvSeriesItemContent(
    private val items: List<SeriesItem>,
    private val displayMetadata: Map<String, TmdbMedia>,
    private val columns: Int,
    private val tileFocusRequesters: List<FocusRequester>,
    private val selectedSeries: SeriesItem?,
    private val showTmdbPanel: MutableState<Boolean>,
    private val onOpenCategories: () -> Unit,
    private val onHideCategories: () -> Unit,
    private val selectedId: MutableState<String>,
    private val onOpenSeries: (SeriesItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val series = items[index]
        val metadata = displayMetadata[series.seriesId]
        // With columns = 4, indices 0, 4 and 8 are in the left column. Only those get a left-move
        // handler, and remember keeps it across recompositions until the panel state or the
        // callback changes.
        val isLeftColumn = index % columns == 0
        TvCatalogTile(
            modifier = tileFocusRequesters.getOrNull(index)?.let { Modifier.focusRequester(it) } ?: Modifier,
            title = metadata?.title ?: series.name,
            subtitle = buildCardLine(metadata),
            artworkUrl = seriesArtworkUrl(series, metadata),
            isSelected = series.seriesId == selectedSeries?.seriesId,
            onFocused = TvSeriesSelectAndHide(series, onHideCategories, selectedId),
            onMoveLeft = if (isLeftColumn) remember(showTmdbPanel, onOpenCategories) { TvSeriesCloseTmdbPanel(onOpenCategories, showTmdbPanel) } else null,
            onClick = TvSeriesOpenSeries(series, onOpenSeries, selectedId),
        )
    }
}
