/*
 * Builds the streaming platform browser. Each PlatformCatalog group collects the movies and series
 * from the search catalogs whose category ids fall in its sets, and appears as a chip in one of
 * two strips chosen by its kind. Tapping a chip stores its id; while that id matches a bundle,
 * PlatformDetail replaces the strips, and its back action clears the id. PlatformDetail turns the
 * bundle into PlatformItem values with TMDB data and artwork, runs them through applyDetailFilter
 * with the filter sheet's state, and lays out the hero, the filter summary and the rails.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.FilterList
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.tornetia.iptv.player.data.PlatformCatalog
import com.tornetia.iptv.player.data.PlatformGroup
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.ui.theme.LX

/**
 * Streaming platforms: PlatformCatalog's groups as chips with their title counts (taken from the
 * movie and series search catalogs); a chip opens the platform's detail with its hero, its rails
 * and the filter sheet (sort, type, rating, year, genres).
 */
@Composable
internal fun PlatformsPane(
    deviceProfile: DeviceProfile,
    movieSearchItems: List<VodItem>,
    seriesSearchItems: List<SeriesItem>,
    movieSearchMetadata: Map<String, TmdbMedia>,
    seriesSearchMetadata: Map<String, TmdbMedia>,
    onOpenMovie: (VodItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
) {
    // Rebuilt only when either search list changes. A title joins every platform whose category
    // set shares any of its category ids, so one title can count under several chips.
    val bundles = remember(movieSearchItems, seriesSearchItems) {
        PlatformCatalog.all.map { platform ->
            PlatformContentBundle(
                platform = platform,
                movies = movieSearchItems.filter { movie -> movie.categoryIds.any { it in platform.getMoviesCategoryIdSet() } },
                series = seriesSearchItems.filter { show -> show.categoryIds.any { it in platform.getSeriesCategoryIdSet() } },
            )
        }
    }
    val selectedPlatformId = remember { mutableStateOf<String?>(null) }
    // Null when nothing is picked or the stored id matches no platform; the chip strips show in
    // both cases.
    val selected = bundles.firstOrNull { it.platform.id == selectedPlatformId.value }
    if (selected == null) {
        val onSelect: (PlatformGroup) -> Unit = { selectedPlatformId.value = it.id }
        val chipWidth = if (deviceProfile.isTv) 200.dp else 150.dp
        val chipHeight = if (deviceProfile.isTv) 100.dp else 80.dp
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // Strips are split by kind, and an empty strip is skipped so no bare heading appears.
            listOf(
                "Plataformas" to bundles.filter { it.platform.kind == PlatformGroup.Kind.STREAMING },
                "Categorías" to bundles.filter { it.platform.kind == PlatformGroup.Kind.CATEGORY },
            ).filter { it.second.isNotEmpty() }.forEach { (title, strip) ->
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Items are addressed by index; the key and content-type helpers map
                            // each index back into the strip.
                            items(
                                count = strip.size,
                                key = PlatformChipStripKeyAt(PlatformChipIdKey, strip),
                                contentType = PlatformChipStripTypeAt(PlatformChipStripContentType, strip),
                                itemContent = { index -> PlatformChipStripItem(strip, chipWidth, chipHeight, onSelect)(this, index) },
                            )
                        }
                    }
                }
            }
        }
        return
    }
    PlatformDetail(
        bundle = selected,
        profile = deviceProfile,
        movieMetadata = movieSearchMetadata,
        seriesMetadata = seriesSearchMetadata,
        onBack = { selectedPlatformId.value = null },
        onOpenMovie = onOpenMovie,
        onOpenSeries = onOpenSeries,
    )
}

/** One platform: hero header, filter summary, rails, and the filter sheet while it is open. */
@Composable
private fun PlatformDetail(
    bundle: PlatformContentBundle,
    profile: DeviceProfile,
    movieMetadata: Map<String, TmdbMedia>,
    seriesMetadata: Map<String, TmdbMedia>,
    onBack: () -> Unit,
    onOpenMovie: (VodItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
) {
    // Keyed on the platform id, so opening another platform starts with fresh filters; showFilters
    // has no key and keeps its value.
    val filter = remember(bundle.platform.id) { mutableStateOf(DetailFilterState()) }
    val showFilters = remember { mutableStateOf(false) }
    // Movies first, then series; each is paired with its TMDB entry (by streamId for movies, by
    // seriesId for series), which may be null, and the artwork helpers receive that same entry.
    val allItems: List<PlatformItem> = remember(bundle, movieMetadata, seriesMetadata) {
        bundle.movies.map { movie ->
            val tmdb = movieMetadata[movie.streamId]
            PlatformItem.Movie(movie, tmdb, movieArtworkUrl(movie, tmdb), movieBackdropUrl(movie, tmdb))
        } + bundle.series.map { show ->
            val tmdb = seriesMetadata[show.seriesId]
            PlatformItem.Series(show, tmdb, seriesArtworkUrl(show, tmdb), seriesBackdropUrl(show, tmdb))
        }
    }
    val current = filter.value
    // Not remembered: filtering and sorting run again on every recomposition.
    val filtered = applyDetailFilter(allItems, current)
    // An active filter collapses everything into a single "Resultados" rail. Otherwise there are
    // three rails: the 20 best rated, then movies and then series in filtered order, so a title
    // can appear both in the top rail and in its type rail. Empty rails are dropped.
    val rails = if (current.isActive) {
        listOf(DetailRail("Resultados", filtered))
    } else {
        listOf(
            DetailRail("Mejor calificadas", filtered.sortedByDescending { it.rating }.take(20)),
            DetailRail("Películas", filtered.filter(IsMovieItem)),
            DetailRail("Series", filtered.filter(IsSeriesItem)),
        )
    }.filter { it.items.isNotEmpty() }
    val tileWidth = if (profile.isTv) 170.dp else 120.dp
    // The hero is the first filtered title, else the first unfiltered one, so a filter that
    // matches nothing still keeps the hero header; only a platform with no titles at all gets the
    // plain back row.
    val hero = filtered.firstOrNull() ?: allItems.firstOrNull()
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        if (hero != null) {
            item { PlatformDetailScreenItem(bundle, hero, profile, onBack, onOpenMovie, onOpenSeries)(this) }
        } else {
            item {
                HeaderAction(Icons.AutoMirrored.Rounded.ArrowBack, bundle.platform.displayName, onBack)
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                HeaderAction(Icons.Rounded.FilterList, "Filtros", { showFilters.value = true })
                Text("${filtered.size} títulos", color = LX.textoApagado, style = MaterialTheme.typography.labelLarge)
            }
        }
        if (rails.isEmpty()) {
            // Shown below the filter row when every rail is empty.
            item { EmptyState("No hay títulos de ${bundle.platform.displayName} con estos filtros.") }
        }
        rails.forEach { rail ->
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(rail.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        items(
                            count = rail.items.size,
                            key = PlatformDetailRailKeyAt(PlatformItemKey, rail.items),
                            contentType = PlatformDetailRailTypeAt(PlatformDetailRailContentType, rail.items),
                            itemContent = { index -> PlatformDetailRailItem(rail.items, tileWidth, onOpenMovie, onOpenSeries)(this, index) },
                        )
                    }
                }
            }
        }
    }
    if (showFilters.value) {
        // Genre choices come from all of the platform's titles, not just the filtered ones, so a
        // picked genre stays selectable; duplicates are removed and the list is sorted.
        val availableGenres = allItems.flatMap { it.genres }.distinct().sorted()
        // On TV, usePlatformDefaultWidth is off, so the full-width Surface sets the dialog's
        // width.
        Dialog(
            onDismissRequest = { showFilters.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = !profile.isTv),
        ) {
            Surface(shape = RoundedCornerShape(18.dp), color = LX.superficie, modifier = Modifier.fillMaxWidth()) {
                // Each onChange replaces the whole filter state, so the rails and resultCount
                // update while the sheet stays open.
                DetailFilterSheetContent(
                    profile = profile,
                    availableGenres = availableGenres,
                    current = current,
                    onChange = { filter.value = it },
                    onDismiss = { showFilters.value = false },
                    resultCount = filtered.size,
                ).Content()
            }
        }
    }
}

/** Applies the sheet's type, rating, year and genre filters, then its sort. */
private fun applyDetailFilter(items: List<PlatformItem>, filter: DetailFilterState): List<PlatformItem> {
    // All four conditions must hold. The year test parses the first four characters, and an
    // unparsable or blank year counts as 0, so it fails any minimum year; the genre test passes
    // when any of the title's genres is picked. Example: minRating 7.0 and minYear 2015 keep a 7.2
    // series dated "2016-05-01" but drop one with a blank year.
    val kept = items.filter { item ->
        when (filter.type) {
            DetailTypeFilter.ALL -> true
            DetailTypeFilter.MOVIES -> item is PlatformItem.Movie
            DetailTypeFilter.SERIES -> item is PlatformItem.Series
        } &&
            item.rating >= filter.minRating &&
            (filter.minYear == null || (item.year.take(4).toIntOrNull() ?: 0) >= filter.minYear) &&
            (filter.genres.isEmpty() || item.genres.any { it in filter.genres })
    }
    // NEWEST and OLDEST compare year strings, not numbers. OLDEST sends blank years to the end by
    // reading them as "9999", and NEWEST puts them last anyway, because the empty string sorts
    // lowest. ALPHABETICAL ignores case and puts null titles first. DEFAULT keeps the order of
    // allItems: movies, then series.
    return when (filter.sort) {
        DetailSortMode.DEFAULT -> kept
        DetailSortMode.BEST_RATED -> kept.sortedByDescending { it.rating }
        DetailSortMode.NEWEST -> kept.sortedByDescending { it.year }
        DetailSortMode.OLDEST -> kept.sortedBy { it.year.ifBlank { "9999" } }
        DetailSortMode.ALPHABETICAL -> kept.sortedBy { it.title.orEmpty().lowercase() }
    }
}
