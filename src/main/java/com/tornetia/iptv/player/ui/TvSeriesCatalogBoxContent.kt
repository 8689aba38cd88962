/*
 * Lays out the series catalog as a grid whose fixed column count follows the available width, and
 * runs an auto-centering effect beside it. The effect and every tile share the same state objects:
 * selectedId, showTmdbPanel, tmdbAutoCenterPending, the grid state and the per-tile focus
 * requesters. A change made by either side is therefore seen by the other. Each tile receives the
 * whole filtered list plus its own index.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia

/**
 * Width bands are checked widest first; for example, 1100dp fails 1200 but meets 1000, giving 5
 * columns, and anything under 620dp gets 2.
 */
internal fun tvCatalogColumns(maxWidth: Dp): Int = when {
    maxWidth >= 1400.dp -> 7
    maxWidth >= 1200.dp -> 6
    maxWidth >= 1000.dp -> 5
    maxWidth >= 760.dp -> 4
    maxWidth >= 620.dp -> 3
    else -> 2
}

@Composable
internal fun BoxWithConstraintsScope.TvSeriesCatalogBoxContent(
    catalogGridState: LazyGridState,
    showTmdbPanel: MutableState<Boolean>,
    tmdbAutoCenterPending: MutableState<Boolean>,
    filteredItems: State<List<SeriesItem>>,
    selectedId: MutableState<String>,
    tileFocusRequesters: List<FocusRequester>,
    displayMetadata: Map<String, TmdbMedia>,
    selectedSeries: SeriesItem?,
    onOpenCategories: () -> Unit,
    onHideCategories: () -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
) {
    val columns = tvCatalogColumns(maxWidth)
    // The effect restarts when the panel flag, the pending flag, the column count or the list size
    // changes. A selection change alone, or a new list of the same size, does not restart it.
    LaunchedEffect(showTmdbPanel.value, tmdbAutoCenterPending.value, columns, filteredItems.value.size) {
        // Builds the effect object and runs it in this LaunchedEffect coroutine scope, which is
        // cancelled on the next restart.
        TvSeriesAutoCenterEffect(
            columns = columns,
            showTmdbPanel = showTmdbPanel,
            tmdbAutoCenterPending = tmdbAutoCenterPending,
            selectedId = selectedId,
            filteredItems = filteredItems,
            catalogGridState = catalogGridState,
            tileFocusRequesters = tileFocusRequesters,
        ).invoke(this)
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize(),
        state = catalogGridState,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        val list = filteredItems.value
        // Keys join index and seriesId, so repeated seriesIds still get distinct keys, but a
        // tile's key changes whenever its position shifts.
        itemsIndexed(
            list,
            key = { index, item -> "${index}_${item.seriesId}" },
        ) { index, item ->
            TvSeriesItemContent(
                items = list,
                displayMetadata = displayMetadata,
                columns = columns,
                tileFocusRequesters = tileFocusRequesters,
                selectedSeries = selectedSeries,
                showTmdbPanel = showTmdbPanel,
                onOpenCategories = onOpenCategories,
                onHideCategories = onHideCategories,
                selectedId = selectedId,
                onOpenSeries = onOpenSeries,
            ).invoke(this, index)
        }
    }
}
