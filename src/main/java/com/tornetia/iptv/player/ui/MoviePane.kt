/*
 * Builds the movies screen from the category's movies and, while a query is typed, the global
 * search results too, filtered against a normalized text blob built from each movie and its TMDB
 * data. On TV it hands everything to TvCatalogScene: a poster grid, plus a TMDB side panel for the
 * selected movie. On other devices it renders a LazyColumn with the filter bar, the hero or detail
 * banner, continue watching and three rails. The featuredId and detailItem states are created here
 * and passed both to the rails and to the hero item, which reads them to decide what it shows.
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
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.data.VodItem

/**
 * Movies: category filter and search, the featured hero (or the picked movie's detail), continue
 * watching, top picks, the trailer rail and the catalog. On TV: the category drawer, the poster
 * grid and the TMDB panel. While searching, the global search results join the category's movies.
 */
@Composable
internal fun MoviePane(
    categories: List<Category>,
    selectedCategoryId: String,
    movies: List<VodItem>,
    movieMetadata: Map<String, TmdbMedia>,
    movieSearchItems: List<VodItem>,
    movieSearchMetadata: Map<String, TmdbMedia>,
    movieSearchLoading: Boolean,
    searchQuery: String,
    continueWatchingItems: List<VodItem>,
    deviceProfile: DeviceProfile,
    onSelectCategory: (String) -> Unit,
    onSearchChange: (String) -> Unit,
    onMovieClick: (VodItem) -> Unit,
    onTrailerClick: (TmdbTrailer, String) -> Unit,
) {
    val trimmedQuery = searchQuery.trim()
    val searching = trimmedQuery.isNotEmpty()
    // While searching, search metadata is merged over the category's metadata; for a streamId
    // present in both maps, the search entry wins, because the right-hand side of Kotlin's Map
    // plus takes precedence.
    val displayMetadata = if (searching) movieMetadata + movieSearchMetadata else movieMetadata
    // Keyed on every input, so a new list or query rebuilds the derived state, which is read
    // through .value. Example: the query " Matrix " is trimmed and normalized, and each movie of
    // movies plus movieSearchItems is kept only if its blob contains it; a movie in both lists is
    // kept once, the category copy, since distinctBy keeps the first occurrence.
    val filteredItems = remember(movies, movieSearchItems, displayMetadata, trimmedQuery) {
        derivedStateOf {
            if (!searching) {
                movies
            } else {
                val needle = normalizeSearchText(trimmedQuery)
                (movies + movieSearchItems).filter { buildMovieSearchBlob(it, displayMetadata[it.streamId]).contains(needle) }
                    .distinctBy { it.streamId }
            }
        }
    }
    // featuredId picks the hero, and null falls back to the first filtered movie; a non-null
    // detailItem replaces the hero with that movie's detail banner.
    val featuredId = remember { mutableStateOf<String?>(null) }
    val detailItem = remember { mutableStateOf<VodItem?>(null) }

    if (deviceProfile.isTv) {
        // Each call runs its own calculation, so selectedId and armedMovieId are separate states
        // even though they share SelectedIdState.
        val selectedId = remember(SelectedIdState)
        val armedMovieId = remember(SelectedIdState)
        val showTmdbPanel = remember(ShowTmdbPanelState)
        val tmdbAutoCenterPending = remember(TmdbAutoCenterPendingState)
        val gridState = rememberLazyGridState()
        // One FocusRequester per tile, rebuilt whenever the filtered count changes so every grid
        // index has a requester.
        val tileRequesters = remember(filteredItems.value.size) { List(filteredItems.value.size) { FocusRequester() } }
        // Null when nothing is selected or the selected movie has left the filtered list; the
        // panel then draws nothing.
        val selectedMovie = filteredItems.value.firstOrNull { it.streamId == selectedId.value }
        TvCatalogScene(
            categories = categories,
            selectedCategoryId = selectedCategoryId,
            onSelectCategory = onSelectCategory,
            searchItem = { scope -> with(scope) { MoviePaneSearchItem(searchQuery, onSearchChange) } },
            selectedMovie = selectedMovie,
            showTmdbPanel = showTmdbPanel,
            tmdbAutoCenterPending = tmdbAutoCenterPending,
            grid = { onOpenCategories, onHideCategories ->
                TvMovieCatalogBoxContent(
                    gridState, showTmdbPanel, tmdbAutoCenterPending, filteredItems, selectedId, armedMovieId,
                    tileRequesters, displayMetadata, selectedMovie, onOpenCategories, onHideCategories, onMovieClick,
                )
            },
            panel = {
                if (selectedMovie != null) {
                    // Panel text prefers TMDB data (title, non-blank overview) and falls back to
                    // the catalog name and plot; media is known non-null inside the trailer
                    // branch, because a trailer can only come from it.
                    val media = displayMetadata[selectedMovie.streamId]
                    val trailer = media?.primaryTrailer
                    TvTmdbPanel(
                        title = media?.title ?: selectedMovie.name,
                        media = media,
                        overview = media?.overview?.takeIf { it.isNotBlank() } ?: selectedMovie.plot,
                        posterUrl = movieBackdropUrl(selectedMovie, media),
                        primaryLabel = "Reproducir",
                        onPrimaryClick = { onMovieClick(selectedMovie) },
                        secondaryLabel = if (trailer != null) "Trailer" else "Cerrar",
                        onSecondaryClick = {
                            if (trailer != null) onTrailerClick(trailer, media.title) else showTmdbPanel.value = false
                        },
                    )
                }
            },
        )
        // Returning here skips the phone and tablet column below.
        return
    }

    // featuredId wins only while that movie is still in the filtered list; otherwise the first
    // filtered movie is used, or null when the list is empty.
    val featured = filteredItems.value.firstOrNull { it.streamId == featuredId.value } ?: filteredItems.value.firstOrNull()
    val featuredMeta = featured?.let { displayMetadata[it.streamId] }
    val featuredOverview = featuredMeta?.overview?.takeIf { it.isNotBlank() } ?: featured?.plot
    // The rail content lambdas are built once per input set and invoked inside LazyColumn items;
    // they share the featuredId and detailItem holders with the hero item.
    val topPicks = remember(deviceProfile, displayMetadata, filteredItems) { MoviePaneTopPicksItem(deviceProfile, displayMetadata, featuredId, filteredItems, detailItem) }
    val trailerRail = remember(deviceProfile, displayMetadata, filteredItems, onTrailerClick) { TrailerRailItem(deviceProfile, displayMetadata, filteredItems, onTrailerClick, featuredId, detailItem) }
    val catalogRail = remember(deviceProfile, displayMetadata, filteredItems) { CatalogRailItem(deviceProfile, displayMetadata, featuredId, filteredItems, detailItem) }
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { MoviePaneFilterItem(deviceProfile, categories, selectedCategoryId, onSelectCategory, searchQuery, onSearchChange) }
        if (movieSearchLoading) {
            item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        }
        // With no movies, only the filter bar remains, plus the progress bar while loading; the
        // empty message shows only for a search that has finished, not while results load or for
        // an empty category.
        if (filteredItems.value.isEmpty()) {
            if (searching && !movieSearchLoading) item { MoviePaneEmptyItem(trimmedQuery) }
            return@LazyColumn
        }
        item {
            val detail = detailItem.value
            if (detail != null) {
                // The picked movie's detail: play it, or go back to the featured hero.
                val detailMeta = displayMetadata[detail.streamId]
                HeroBanner(
                    title = detailMeta?.title ?: detail.name,
                    subtitle = buildMetaLine(detailMeta),
                    description = detailMeta?.overview?.takeIf { it.isNotBlank() } ?: detail.plot,
                    posterUrl = movieArtworkUrl(detail, detailMeta),
                    backdropUrl = movieBackdropUrl(detail, detailMeta),
                    onPrimaryClick = { onMovieClick(detail) },
                    primaryLabel = "Reproducir",
                    onSecondaryClick = { detailItem.value = null },
                    secondaryLabel = "Volver",
                )
            } else {
                FeaturedHeroItem(featuredMeta, featured, featuredOverview, onMovieClick, onTrailerClick, detailItem)
            }
        }
        // Continue watching is hidden during a search.
        if (!searching && continueWatchingItems.isNotEmpty()) {
            item { ContinueWatchingItem(deviceProfile, continueWatchingItems, displayMetadata, featuredId, detailItem) }
        }
        item { topPicks(this) }
        item { trailerRail(this) }
        item { catalogRail(this) }
    }
}
