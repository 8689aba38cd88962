package com.tornetia.iptv.player.ui

import android.app.Application
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.tornetia.iptv.player.data.Category
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.RemotoRepository
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem
import java.text.Normalizer

class AppViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val repository = RemotoRepository(application)

    private val state: State<AppUiState> = mutableStateOf(AppUiState())

    /**
     * Zero means no lockout is active.
     */
    private var parentalBlockedUntilMs: Long = 0L

    private var pendingParentalAction: PendingParentalAction? = null

    // Caché en memoria de películas.
    private var allMoviesCache: List<VodItem>? = null

    // Caché equivalente para series.
    private var allSeriesCache: List<SeriesItem>? = null

    // Metadatos TMDB indexados por id de contenido.
    private var allMoviesMetadataCache: Map<String, TmdbMedia> = emptyMap()
    private var allSeriesMetadataCache: Map<String, TmdbMedia> = emptyMap()

    private fun showParentalManager(section: HomeSection? = null) {
        updateState { current ->
            current.copy(
                parentalHasPin = repository.hasParentalPin(),
                parentalManagerVisible = true,
                parentalManagerSection = section
            )
        }
    }

    private fun applyLiveCategorySelection(categoryId: String) {
        updateState { current -> current.applyLiveCategorySelection(categoryId) }
        refreshVisibleChannels()
    }

    private fun applyMovieCategorySelection(categoryId: String) {
        updateState { current -> current.applyMovieCategorySelection(categoryId) }
        loadMovies()
    }

    private fun applySeriesCategorySelection(categoryId: String) {
        updateState { current -> current.applySeriesCategorySelection(categoryId) }
        loadSeries()
    }

    private fun interceptAdultCategory(
        section: HomeSection,
        categoryId: String,
        categoryName: String = "",
        action: PendingParentalAction
    ): Boolean {
        // With the default empty categoryName, isAdultMarker returns false, so only the category
        // id decides.
        val isAdult = isAdultCategory(section, categoryId) || isAdultMarker(categoryName)
        if (!isAdult) return false
        // Needed for name-based matches: effectiveBlockedCategoryIds already returns nothing once
        // unlocked, but isAdultMarker(categoryName) does not check the unlock state.
        if (state.value.parentalUnlocked) return false
        val now = System.currentTimeMillis()
        val blockedUntil = parentalBlockedUntilMs
        // Example: with 1001 ms of lockout left the message shows 2 seconds, and with 1000 ms it
        // shows 1.
        if (blockedUntil > now) {
            // Remaining lockout time in whole seconds, rounded up.
            val remaining = ((blockedUntil - now + 999L) / 1000L).toInt()
            updateState { it.copy(error = "Espera $remaining segundos para volver a intentar.") }
            return true
        }

        val isConfigured = repository.hasParentalPin()
        val mode = if (isConfigured) ParentalPromptMode.Verify else ParentalPromptMode.Create
        val resolvedCategoryName = resolveCategoryName(section, categoryId)
        showParentalPinPrompt(
            hasPin = isConfigured,
            mode = mode,
            section = section,
            categoryId = categoryId,
            categoryName = resolvedCategoryName,
            description = if (isConfigured) {
                "Ingresa el PIN de 4 dígitos para abrir \"$resolvedCategoryName\"."
            } else {
                "Crea un PIN de 4 dígitos para proteger secciones +18."
            },
            action = action
        )
        // True means the caller must not proceed, both during a lockout and while the PIN prompt
        // is shown.
        return true
    }

    private fun applyPendingParentalAction() {
        val action = pendingParentalAction ?: return
        // Cleared before dispatch so the action runs at most once, even when the branch below
        // returns early because the target no longer exists.
        pendingParentalAction = null
        when (action) {
            is PendingParentalAction.SelectCategory -> when (action.section) {
                HomeSection.Live -> applyLiveCategorySelection(action.categoryId)
                // Platforms shares the movie categories.
                HomeSection.Movies, HomeSection.Platforms -> applyMovieCategorySelection(action.categoryId)
                HomeSection.Series -> applySeriesCategorySelection(action.categoryId)
            }
            is PendingParentalAction.OpenLiveChannel -> {
                // If the channel is no longer in preparedData, the action is dropped silently.
                val channel = state.value.preparedData?.liveChannels
                    ?.firstOrNull { it.streamId == action.streamId }
                    ?: return
                openLiveChannel(channel)
            }
            is PendingParentalAction.OpenMovie -> {
                // Falls back to the full movie cache when the resolver finds nothing.
                val movie = resolveMovieByStreamId(action.streamId)
                    ?: allMoviesCache?.find { it.streamId == action.streamId }
                    ?: return
                openMovie(movie)
            }
            is PendingParentalAction.OpenSeries -> {
                val series = resolveSeriesById(action.seriesId)
                    ?: allSeriesCache?.find { it.seriesId == action.seriesId }
                    ?: return
                openSeries(series)
            }
            PendingParentalAction.OpenManager -> {
                showParentalManager()
            }
        }
    }

    private fun syncParentalVisibility() {
        val s = state.value
        // Without a loaded cache, the current search items are filtered again, so this can only
        // narrow them.
        val visibleMovies = filterMoviesByParentalLock(allMoviesCache ?: s.movieSearchItems)
        val visibleSeries = filterSeriesByParentalLock(allSeriesCache ?: s.seriesSearchItems)

        // Keep only the metadata of items that remain visible.
        val visibleMovieIds = visibleMovies.asSequence().map { it.toStorageKey() }.toSet()
        val visibleSeriesIds = visibleSeries.asSequence().map { it.toStorageKey() }.toSet()
        val visibleMovieMeta = allMoviesMetadataCache.filterKeys { it in visibleMovieIds }
        val visibleSeriesMeta = allSeriesMetadataCache.filterKeys { it in visibleSeriesIds }

        updateState { current ->
            current.copy(
                parentalHasPin = repository.hasParentalPin(),
                movieSearchItems = visibleMovies,
                seriesSearchItems = visibleSeries,
                allMoviesMetadataCache = visibleMovieMeta,
                allSeriesMetadataCache = visibleSeriesMeta,
                parentalBlockedLiveCategoryIds = repository.getParentalBlockedLiveCategoryIds(),
                parentalBlockedMovieCategoryIds = repository.getParentalBlockedMovieCategoryIds(),
                parentalBlockedSeriesCategoryIds = repository.getParentalBlockedSeriesCategoryIds()
            )
        }
        // Runs after the update so channel filtering reads the blocked ids just loaded from the
        // repository.
        refreshVisibleChannels()
        publishLauncherRecommendations()
    }

    private fun resolveCategoryName(section: HomeSection, categoryId: String): String {
        val data = state.value.preparedData
        val categories = when (section) {
            HomeSection.Live -> data?.liveCategories.orEmpty()
            HomeSection.Movies, HomeSection.Platforms -> data?.movieCategories.orEmpty()
            HomeSection.Series -> data?.tvShowCategories.orEmpty()
        }
        // Ids match case-insensitively. A blank name falls back to the id, and the placeholder
        // text is used only when the id is also blank.
        val name = categories.firstOrNull { it.categoryId.equals(categoryId, ignoreCase = true) }?.categoryName
        return when {
            name != null -> name.ifBlank { categoryId }
            categoryId.isNotBlank() -> categoryId
            else -> "Contenido restringido"
        }
    }

    /**
     * Categories whose name or id carries an adult marker are blocked without manual setup. There
     * are none before preparedData is loaded.
     */
    private fun autoBlockedCategoryIds(section: HomeSection): Set<String> {
        val data = state.value.preparedData ?: return emptySet()
        val categories = when (section) {
            HomeSection.Live -> data.liveCategories
            HomeSection.Movies, HomeSection.Platforms -> data.movieCategories
            HomeSection.Series -> data.tvShowCategories
        }
        return categories
            .filter { category ->
                isAdultMarker(category.categoryName) || isAdultMarker(category.categoryId)
            }
            .map { it.categoryId }
            .toSet()
    }

    private fun manualBlockedCategoryIds(section: HomeSection): Set<String> {
        val s = state.value
        return when (section) {
            HomeSection.Live -> s.parentalBlockedLiveCategoryIds
            HomeSection.Movies, HomeSection.Platforms -> s.parentalBlockedMovieCategoryIds
            HomeSection.Series -> s.parentalBlockedSeriesCategoryIds
        }
    }

    private fun effectiveBlockedCategoryIds(section: HomeSection): Set<String> {
        // Unlocking lifts both manual and automatic blocks.
        if (state.value.parentalUnlocked) return emptySet()
        val manual = manualBlockedCategoryIds(section)
        val auto = autoBlockedCategoryIds(section)
        return manual + auto
    }

    private fun isAdultCategory(section: HomeSection, categoryId: String): Boolean {
        // Blank ids and the "all", "fav" and "mostviewed" ids are never treated as blocked.
        if (categoryId.isBlank()) return false
        if (categoryId.equals("all", ignoreCase = true)) return false
        if (categoryId.equals("fav", ignoreCase = true)) return false
        if (categoryId.equals("mostviewed", ignoreCase = true)) return false
        val blocked = effectiveBlockedCategoryIds(section)
        return blocked.any { it.equals(categoryId, ignoreCase = true) }
    }

    private fun isAdultMarker(value: String): Boolean {
        if (value.isBlank()) return false
        // Lowercases, then strips diacritics via NFD, so "Erótico" becomes "erotico" and matches.
        val normalized = value
            .lowercase()
            .let { Normalizer.normalize(it, Normalizer.Form.NFD) }
            .replace("\\p{M}+".toRegex(), "")
        val markers = listOf(
            "xxx",
            "adult",
            "adulto",
            "adultos",
            "porn",
            "porno",
            "+18",
            "18+",
            "solo adultos",
            "erotico",
            "erotica"
        )
        // Substring match, so "Canal XXX HD" or "Solo Adultos" are caught.
        return markers.any { normalized.contains(it) }
    }

    /**
     * Ids are trimmed and blank ones dropped, which autoBlockedCategoryIds does not do.
     */
    private fun collectAutoBlockedCategoryIds(categories: List<Category>): Set<String> {
        return categories.asSequence()
            .filter { category ->
                isAdultMarker(category.categoryName) || isAdultMarker(category.categoryId)
            }
            .map { it.categoryId.trim() }
            .filter { it.isNotBlank() }
            .toSet()
    }

    private fun filterMoviesByParentalLock(items: List<VodItem>): List<VodItem> {
        val blocked = effectiveBlockedCategoryIds(HomeSection.Movies)
            .asSequence()
            .map { it.lowercase() }
            .toSet()
        // Ids are compared lowercased. With nothing blocked, the input list is returned unchanged.
        if (blocked.isEmpty()) return items
        return items.filter { it.categoryId.lowercase() !in blocked }
    }

    private fun filterSeriesByParentalLock(items: List<SeriesItem>): List<SeriesItem> {
        val blocked = effectiveBlockedCategoryIds(HomeSection.Series)
            .asSequence()
            .map { it.lowercase() }
            .toSet()
        if (blocked.isEmpty()) return items
        return items.filter { it.categoryId.lowercase() !in blocked }
    }

    private fun filterChannelsByParentalLock(items: List<LiveChannel>): List<LiveChannel> {
        val blocked = effectiveBlockedCategoryIds(HomeSection.Live)
            .asSequence()
            .map { it.lowercase() }
            .toSet()
        if (blocked.isEmpty()) return items
        return items.filter { it.categoryId.lowercase() !in blocked }
    }

}
