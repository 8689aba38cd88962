package com.tornetia.iptv.player.ui

import android.app.Application
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.RemotoRepository
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.data.XtreamAuthResponse
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = RemotoRepository(application)
    private val _state = mutableStateOf(AppUiState())
    val state: State<AppUiState> = _state
    private var recommendationLiveById: Map<String, LiveChannel> = emptyMap()
    private var recommendationMoviesById: Map<String, VodItem> = emptyMap()
    private var recommendationSeriesById: Map<String, SeriesItem> = emptyMap()

    private fun fetchMovieRecommendationsFromTmdb(expectedMovieStreamId: String, movie: VodItem) {
        viewModelScope.launch {
            val payload = buildMovieRecommendationsTmdb(movie)
            // An empty result leaves the recommendations already shown, and their maps, untouched.
            if (payload.recommendations.isEmpty()) return@launch
            // Drop the result if the player has moved on to another movie meanwhile.
            val player = state.value.screen as? ScreenState.Player ?: return@launch
            if (player.movieStreamId != expectedMovieStreamId) return@launch
            // Only one kind of recommendation map is filled at a time, so an id lookup never
            // resolves against a live channel or series from an earlier screen.
            recommendationLiveById = emptyMap()
            recommendationMoviesById = payload.byId
            recommendationSeriesById = emptyMap()
            updateState { current -> movieRecommendationsUpdate(payload) }
        }
    }

    private fun fetchSeriesRecommendationsFromTmdb(expectedSeriesId: String, series: SeriesItem) {
        viewModelScope.launch {
            val payload = buildSeriesRecommendationsTmdb(series)
            if (payload.recommendations.isEmpty()) return@launch
            // Drop the result if the player has moved on to another series meanwhile.
            val player = state.value.screen as? ScreenState.Player ?: return@launch
            if (player.seriesId != expectedSeriesId) return@launch
            // Same rule as for movies: only the series map stays filled.
            recommendationLiveById = emptyMap()
            recommendationSeriesById = payload.byId
            recommendationMoviesById = emptyMap()
            updateState { current -> seriesRecommendationsUpdate(payload) }
        }
    }

    private suspend fun fetchAllMoviesForGlobalSearch(auth: XtreamAuthResponse): List<VodItem> {
        // An empty "All" result is what triggers the per-category fallback below.
        val all = repository.fetchMovies(auth, "All")
        if (all.isNotEmpty()) return all
        // Fall back to fetching category by category, deduplicated by stream id.
        val categories = state.value.preparedData?.movieCategories.orEmpty()
            .asSequence()
            .map(::movieCategoryName)
            .filter(::isUsableCategoryName)
            .distinct()
            .toList()
        // With no usable category names, search uses the movies already held in state.
        if (categories.isEmpty()) return state.value.movies
        val merged = mutableListOf<VodItem>()
        val seen = HashSet<String>()
        categories.forEach { category ->
            repository.fetchMovies(auth, category).forEach { item ->
                if (item.streamId.isNotBlank() && seen.add(item.streamId)) {
                    merged += item
                }
            }
        }
        // If every category came back empty, the list already in state is returned instead of an
        // empty one.
        return if (merged.isNotEmpty()) merged else state.value.movies
    }

    private suspend fun fetchAllSeriesForGlobalSearch(auth: XtreamAuthResponse): List<SeriesItem> {
        val all = repository.fetchSeries(auth, "All")
        if (all.isNotEmpty()) return all
        // Fall back to fetching category by category, deduplicated by series id.
        val categories = state.value.preparedData?.tvShowCategories.orEmpty()
            .asSequence()
            .map(::seriesCategoryName)
            .filter(::isUsableSeriesCategoryName)
            .distinct()
            .toList()
        if (categories.isEmpty()) return state.value.series
        val merged = mutableListOf<SeriesItem>()
        val seen = HashSet<String>()
        categories.forEach { category ->
            repository.fetchSeries(auth, category).forEach { item ->
                if (item.seriesId.isNotBlank() && seen.add(item.seriesId)) {
                    merged += item
                }
            }
        }
        return if (merged.isNotEmpty()) merged else state.value.series
    }
}
