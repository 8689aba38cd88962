/*
 * Chooses between two layouts of the series catalog from deviceProfile.isTv, both fed by one
 * filtered list. That list is the plain series list when the query is blank; otherwise it is the
 * merged catalog and remote search results, filtered against merged metadata. The TV branch hands
 * the list, focus requesters and the selection and panel state to TvCatalogScene and returns
 * early. The phone branch builds a LazyColumn of header, hero and rails. featuredId is shared by
 * the phone hero and its rails, which write it when a series is picked.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.tornetia.iptv.player.data.Category
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.TmdbTrailer

/**
 * Series: category filter and search, the featured hero, featured and trailer rails and the
 * catalog; on TV the category drawer, the poster grid and the TMDB panel. Opening a series
 * (onSeriesClick) opens its episode picker.
 */
@Composable
internal fun SeriesPane(
    categories: List<Category>,
    selectedCategoryId: String,
    series: List<SeriesItem>,
    seriesMetadata: Map<String, TmdbMedia>,
    seriesSearchItems: List<SeriesItem>,
    seriesSearchMetadata: Map<String, TmdbMedia>,
    seriesSearchLoading: Boolean,
    searchQuery: String,
    deviceProfile: DeviceProfile,
    onSelectCategory: (String) -> Unit,
    onSearchChange: (String) -> Unit,
    onSeriesClick: (SeriesItem) -> Unit,
    onTrailerClick: (TmdbTrailer, String) -> Unit,
) {
    val trimmedQuery = searchQuery.trim()
    val searching = trimmedQuery.isNotEmpty()
    // Map plus lets search metadata win on a duplicate key: if both maps hold id 7, the search
    // entry is used while searching.
    val displayMetadata = if (searching) seriesMetadata + seriesSearchMetadata else seriesMetadata
    // Recomputed only when one of the keys changes. searching follows trimmedQuery, which is a
    // key, so it cannot go stale.
    val filteredItems = remember(series, seriesSearchItems, displayMetadata, trimmedQuery) {
        derivedStateOf {
            if (!searching) {
                series
            } else {
                // distinctBy keeps the first occurrence, so a series present in both lists keeps
                // its catalog entry and the search copy is dropped.
                filterSeriesItems(series + seriesSearchItems, displayMetadata, normalizeSearchText(trimmedQuery))
                    .distinctBy { it.seriesId }
            }
        }
    }
    val featuredId = remember { mutableStateOf<String?>(null) }

    if (deviceProfile.isTv) {
        val selectedId = remember(SelectedIdState)
        val showTmdbPanel = remember(ShowTmdbPanelState)
        val tmdbAutoCenterPending = remember(TmdbAutoCenterPendingState)
        val gridState = rememberLazyGridState()
        // One requester per tile, rebuilt only when the count changes; a new list with the same
        // size keeps the old requesters.
        val tileRequesters = remember(filteredItems.value.size) { List(filteredItems.value.size) { FocusRequester() } }
        // This is null when the selected id is not in the current list, for example after a search
        // removes it, and then the panel shows nothing.
        val selectedSeries = filteredItems.value.firstOrNull { it.seriesId == selectedId.value }
        TvCatalogScene(
            categories = categories,
            selectedCategoryId = selectedCategoryId,
            onSelectCategory = onSelectCategory,
            searchItem = { scope -> SeriesPaneSearchItem(searchQuery, onSearchChange)(scope) },
            selectedMovie = null,
            showTmdbPanel = showTmdbPanel,
            tmdbAutoCenterPending = tmdbAutoCenterPending,
            grid = { onOpenCategories, onHideCategories ->
                TvSeriesCatalogBoxContent(
                    gridState, showTmdbPanel, tmdbAutoCenterPending, filteredItems, selectedId, tileRequesters,
                    displayMetadata, selectedSeries, onOpenCategories, onHideCategories, onSeriesClick,
                )
            },
            panel = {
                if (selectedSeries != null) {
                    val media = displayMetadata[selectedSeries.seriesId]
                    val trailer = media?.primaryTrailer
                    // The title falls back to the series name when there is no metadata. The
                    // secondary button plays the trailer when there is one and otherwise closes
                    // the panel.
                    TvTmdbPanel(
                        title = media?.title ?: selectedSeries.name,
                        media = media,
                        overview = media?.overview.orEmpty(),
                        posterUrl = seriesBackdropUrl(selectedSeries, media),
                        primaryLabel = "Episodios",
                        onPrimaryClick = { onSeriesClick(selectedSeries) },
                        secondaryLabel = if (trailer != null) "Trailer" else "Cerrar",
                        onSecondaryClick = {
                            if (trailer != null) onTrailerClick(trailer, media.title) else showTmdbPanel.value = false
                        },
                    )
                }
            },
        )
        // The phone layout below is never built on TV.
        return
    }

    // The hero is the last picked series while it is still listed, otherwise the first item, or
    // null for an empty list.
    val featured = filteredItems.value.firstOrNull { it.seriesId == featuredId.value } ?: filteredItems.value.firstOrNull()
    val featuredMeta = featured?.let { displayMetadata[it.seriesId] }
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { SeriesPaneHeader(deviceProfile, categories, selectedCategoryId, onSelectCategory, searchQuery, onSearchChange) }
        if (seriesSearchLoading) {
            item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        }
        // An empty list shows the empty-result item only after a search has finished loading; the
        // hero and rails are not added.
        if (filteredItems.value.isEmpty()) {
            if (searching && !seriesSearchLoading) item { SeriesPaneEmptyItem(trimmedQuery)(this) }
            return@LazyColumn
        }
        item { SeriesPaneFeaturedItem(featuredMeta, featured, onSeriesClick, onTrailerClick)(this) }
        item { SeriesPaneFeaturedRow(deviceProfile, displayMetadata, featuredId, onSeriesClick, filteredItems)(this) }
        item { SeriesPaneTrailerRow(deviceProfile, displayMetadata, filteredItems, onSeriesClick, featuredId, onTrailerClick)(this) }
        item {
            // Picking from the catalog rail also makes that series the hero before opening it.
            PosterRail("Catálogo", deviceProfile, filteredItems.value, { it.seriesId }, displayMetadata) { item ->
                featuredId.value = item.seriesId
                onSeriesClick(item)
            }
        }
    }
}
