package com.tornetia.iptv.player.ui

import android.app.Application
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.RemotoRepository
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.data.XtreamAuthResponse
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = RemotoRepository(application)
    private val state: State<AppUiState> = mutableStateOf(AppUiState())

    private var allMoviesCache: List<VodItem>? = null
    private var allSeriesCache: List<SeriesItem>? = null
    private var allMoviesMetadataCache: Map<String, TmdbMedia>? = null
    private var allSeriesMetadataCache: Map<String, TmdbMedia>? = null
    private var movieSearchCatalogLoading = false
    private var seriesSearchCatalogLoading = false

    private var recommendationLiveById: Map<String, LiveChannel> = emptyMap()
    private var recommendationMoviesById: Map<String, VodItem> = emptyMap()
    private var recommendationSeriesById: Map<String, SeriesItem> = emptyMap()

    private fun resolveLiveChannelByStreamId(streamId: String): LiveChannel? {
        if (streamId.isBlank()) return null
        val uiState = state.value
        // Lookup order sets precedence: the visible list wins, then continue-watching, prepared
        // data, and recommendations last. The first match is returned, and a blank id returns null
        // without searching.
        return uiState.visibleChannels.find { it.streamId == streamId }
            ?: uiState.continueWatchingChannels.find { it.streamId == streamId }
            ?: uiState.preparedData?.liveChannels?.find { liveChannel -> liveChannel.streamId == streamId }
            ?: recommendationLiveById.values.find { recommendationChannel -> recommendationChannel.streamId == streamId }
    }

    /**
     * Same precedence idea: on-screen lists first, then the full search cache, then
     * recommendations. Returns null when nothing matches.
     */
    private fun resolveMovieByStreamId(streamId: String): VodItem? {
        return state.value.movies.find { it.streamId == streamId }
            ?: state.value.movieSearchItems.find { it.streamId == streamId }
            ?: allMoviesCache?.find { it.streamId == streamId }
            ?: recommendationMoviesById.values.find { it.streamId == streamId }
    }

    private fun resolveSeriesById(seriesId: String): SeriesItem? {
        return state.value.series.find { it.seriesId == seriesId }
            ?: state.value.seriesSearchItems.find { it.seriesId == seriesId }
            ?: allSeriesCache?.find { it.seriesId == seriesId }
            ?: recommendationSeriesById.values.find { it.seriesId == seriesId }
    }

    /**
     * Dispara o carregamento do catálogo completo de filmes e séries
     * em segundo plano, evitando carregar se já estiver em cache.
     */
    fun prefetchSearchCatalogs() {
        // The two loads run independently. Each returns early when there is no auth.
        ensureMovieSearchCatalog()
        ensureSeriesSearchCatalog()
    }

    /**
     * Carrega todos os filmes do servidor em background.
     * Se já houver cache, não faz nova requisição.
     */
    private fun ensureMovieSearchCatalog() {
        val auth = state.value.auth ?: return

        // The cache holds the unfiltered list, so the parental-lock filter is reapplied on every
        // hit. State is republished only when search items are empty or the loading flag is still
        // set.
        allMoviesCache?.let { cache ->
            if (state.value.movieSearchItems.isEmpty() || state.value.movieSearchLoading) {
                val allowed = filterMoviesByParentalLock(cache)
                val ids = allowed.asSequence().map { it.streamId }.toSet()
                updateState {
                    it.copy(
                        movieSearchItems = allowed,
                        movieSearchMetadata = allMoviesMetadataCache.orEmpty().filterKeys { id -> id in ids },
                        movieSearchLoading = false
                    )
                }
            }
            return
        }
        // This flag is set before the launch, so repeated calls during a fetch start no second
        // request.
        if (movieSearchCatalogLoading) return

        movieSearchCatalogLoading = true
        updateState { it.copy(movieSearchLoading = true) }

        viewModelScope.launch {
            try {
                val all = fetchAllMoviesForGlobalSearch(auth)
                // Stored before filtering, so later lock checks can reuse it without refetching.
                allMoviesCache = all
                val allowed = filterMoviesByParentalLock(all)
                // Items are published before metadata, so search can show results while the
                // metadata request runs.
                updateState { it.copy(movieSearchItems = allowed) }
                // Metadata is fetched for the whole list, not only allowed items. Each publish
                // narrows it to the allowed ids.
                val metadata = repository.fetchMovieMetadata(all)
                allMoviesMetadataCache = metadata
                val ids = allowed.asSequence().map { it.streamId }.toSet()
                updateState {
                    it.copy(
                        movieSearchItems = allowed,
                        movieSearchMetadata = metadata.filterKeys { id -> id in ids }
                    )
                }
            } finally {
                // This runs on failure or cancellation too, so the flags never stay stuck. If the
                // fetch threw, the cache is still null and the next call retries.
                movieSearchCatalogLoading = false
                updateState { it.copy(movieSearchLoading = false) }
            }
        }
    }

    /**
     * Carrega todas as séries do servidor em background.
     * Mesma lógica de cache que ensureMovieSearchCatalog().
     */
    private fun ensureSeriesSearchCatalog() {
        val auth = state.value.auth ?: return

        // Mirrors the movie path, keyed by seriesId.
        allSeriesCache?.let { cache ->
            if (state.value.seriesSearchItems.isEmpty() || state.value.seriesSearchLoading) {
                val allowed = filterSeriesByParentalLock(cache)
                val ids = allowed.asSequence().map { it.seriesId }.toSet()
                updateState {
                    it.copy(
                        seriesSearchItems = allowed,
                        seriesSearchMetadata = allSeriesMetadataCache.orEmpty().filterKeys { id -> id in ids },
                        seriesSearchLoading = false
                    )
                }
            }
            return
        }
        if (seriesSearchCatalogLoading) return

        seriesSearchCatalogLoading = true
        updateState { it.copy(seriesSearchLoading = true) }

        viewModelScope.launch {
            try {
                val all = fetchAllSeriesForGlobalSearch(auth)
                allSeriesCache = all
                val allowed = filterSeriesByParentalLock(all)
                updateState { it.copy(seriesSearchItems = allowed) }
                val metadata = repository.fetchSeriesMetadata(all)
                allSeriesMetadataCache = metadata
                val ids = allowed.asSequence().map { it.seriesId }.toSet()
                updateState {
                    it.copy(
                        seriesSearchItems = allowed,
                        seriesSearchMetadata = metadata.filterKeys { id -> id in ids }
                    )
                }
            } finally {
                // Reset on every exit, so a failed load can be retried.
                seriesSearchCatalogLoading = false
                updateState { it.copy(seriesSearchLoading = false) }
            }
        }
    }

}
