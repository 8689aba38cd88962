package com.tornetia.iptv.player.ui

import android.app.Application
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.tornetia.iptv.player.data.RemotoRepository
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.data.XtreamAuthResponse

class AppViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private const val MAX_RECOMMENDATION_ITEMS = 16
        private const val TMDB_MAX_SIMILAR_IDS = 48
    }

    lateinit var repository: RemotoRepository
    private val state: State<AppUiState> = mutableStateOf(AppUiState())
    private var allMoviesCache: List<VodItem>? = null
    private var allSeriesCache: List<SeriesItem>? = null
    private var allMoviesMetadataCache: Map<String, TmdbMedia> = emptyMap()
    private var allSeriesMetadataCache: Map<String, TmdbMedia> = emptyMap()

    private suspend fun buildMovieRecommendationsTmdb(
        currentMovie: VodItem
    ): MovieRecommendationPayload {
        val auth = state.value.auth ?: return MovieRecommendationPayload(emptyList(), emptyMap())
        val (allItems, metadataByStreamId) = ensureMovieRecommendationCatalog(auth)
        if (allItems.isEmpty()) return MovieRecommendationPayload(emptyList(), emptyMap())
        // Map plus lets later maps win, so search metadata overrides screen metadata, which
        // overrides catalog metadata for the same stream id.
        val providerMetadata = metadataByStreamId + state.value.movieMetadata + state.value.movieSearchMetadata
        // A missing, zero or negative TMDB id yields an empty payload, because there is nothing to
        // query similar titles for.
        val currentTmdbId = providerMetadata[currentMovie.streamId]?.tmdbId?.takeIf { it > 0 }
            ?: return MovieRecommendationPayload(emptyList(), emptyMap())
        val similarTmdbIds = repository.fetchSimilarMovieTmdbIds(
            tmdbId = currentTmdbId,
            maxResults = TMDB_MAX_SIMILAR_IDS
        )
        if (similarTmdbIds.isEmpty()) return MovieRecommendationPayload(emptyList(), emptyMap())
        // The first catalog item seen for a TMDB id wins.
        val playableByTmdb = allItems
            .asSequence()
            .filter { item -> item.streamId != currentMovie.streamId }
            .mapNotNull { item ->
                val tmdbId = providerMetadata[item.streamId]?.tmdbId?.takeIf { it > 0 } ?: return@mapNotNull null
                tmdbId to item
            }
            .distinctBy { it.first }
            .toMap()

        // Results follow the order of the similar-id list. Up to 48 ids are matched but at most 16
        // items are kept.
        val ordered = similarTmdbIds
            .mapNotNull { tmdbId -> playableByTmdb[tmdbId] }
            .distinctBy { it.streamId }
            .take(MAX_RECOMMENDATION_ITEMS)
        return toMovieRecommendationPayload(
            ordered,
            providerMetadata
        )
    }

    private suspend fun buildSeriesRecommendationsTmdb(
        currentSeries: SeriesItem
    ): SeriesRecommendationPayload {
        val auth = state.value.auth ?: return SeriesRecommendationPayload(emptyList(), emptyMap())
        val (allItems, metadataBySeriesId) = ensureSeriesRecommendationCatalog(auth)
        if (allItems.isEmpty()) return SeriesRecommendationPayload(emptyList(), emptyMap())
        // Same precedence as for movies: search metadata wins over screen metadata, which wins
        // over catalog metadata.
        val providerMetadata = metadataBySeriesId + state.value.seriesMetadata + state.value.seriesSearchMetadata
        val currentTmdbId = providerMetadata[currentSeries.seriesId]?.tmdbId?.takeIf { it > 0 }
            ?: return SeriesRecommendationPayload(emptyList(), emptyMap())
        val similarTmdbIds = repository.fetchSimilarSeriesTmdbIds(
            tmdbId = currentTmdbId,
            maxResults = TMDB_MAX_SIMILAR_IDS
        )
        if (similarTmdbIds.isEmpty()) return SeriesRecommendationPayload(emptyList(), emptyMap())
        // The first catalog item seen for a TMDB id wins.
        val playableByTmdb = allItems
            .asSequence()
            .filter { item -> item.seriesId != currentSeries.seriesId }
            .mapNotNull { item ->
                val tmdbId = providerMetadata[item.seriesId]?.tmdbId?.takeIf { it > 0 } ?: return@mapNotNull null
                tmdbId to item
            }
            .distinctBy { it.first }
            .toMap()

        // Keeps similar-id order, drops repeated series and keeps at most 16.
        val ordered = similarTmdbIds
            .mapNotNull { tmdbId -> playableByTmdb[tmdbId] }
            .distinctBy { it.seriesId }
            .take(MAX_RECOMMENDATION_ITEMS)
        return toSeriesRecommendationPayload(
            ordered,
            providerMetadata
        )
    }

    private suspend fun ensureMovieRecommendationCatalog(
        auth: com.tornetia.iptv.player.data.XtreamAuthResponse
    ): Pair<List<VodItem>, Map<String, TmdbMedia>> {
        // Once filled, the cache is returned for any auth passed in. An empty list is cached too,
        // so an empty catalog is not fetched again.
        allMoviesCache?.let { cached -> return cached to allMoviesMetadataCache }
        val movies = repository.fetchMovies(
            auth = auth,
            category = "All"
        )
        val metadata = repository.fetchMovieMetadata(items = movies)
        // The caches are only written after both fetches return. If either throws, the cache stays
        // null and the next call fetches again.
        allMoviesCache = movies
        allMoviesMetadataCache = metadata
        return movies to metadata
    }

    private suspend fun ensureSeriesRecommendationCatalog(
        auth: com.tornetia.iptv.player.data.XtreamAuthResponse
    ): Pair<List<SeriesItem>, Map<String, TmdbMedia>> {
        allSeriesCache?.let { cached -> return cached to allSeriesMetadataCache }
        val series = repository.fetchSeries(
            auth = auth,
            category = "All"
        )
        val metadata = repository.fetchSeriesMetadata(items = series)
        allSeriesCache = series
        allSeriesMetadataCache = metadata
        return series to metadata
    }

    private fun toMovieRecommendationPayload(
        items: List<VodItem>,
        metadataByStreamId: Map<String, TmdbMedia> = emptyMap()
    ): MovieRecommendationPayload {
        // Filtering runs after the cap of 16, so locked items are dropped rather than replaced and
        // fewer than 16 may be returned.
        val eligibleItems = filterMoviesByParentalLock(items)
        if (eligibleItems.isEmpty()) {
            return MovieRecommendationPayload(emptyList(), emptyMap())
        }
        // Keyed by the same id given to each recommendation, so a chosen recommendation can be
        // mapped back to its item.
        val itemsById = eligibleItems.associateBy { recommendationIdForMovie(it.streamId) }
        // The caller passes the already merged map, so the state lookups only help when it has no
        // entry for the item.
        val recommendations = eligibleItems.map { item ->
            val metadata = metadataByStreamId[item.streamId]
                ?: state.value.movieMetadata[item.streamId]
                ?: state.value.movieSearchMetadata[item.streamId]
            PlayerRecommendation(
                id = recommendationIdForMovie(item.streamId),
                title = metadata?.title ?: item.name,
                subtitle = buildRecommendationSubtitle(metadata),
                imageUrl = metadata?.posterUrl?.takeIf { it.isNotBlank() } ?: item.streamIcon
            )
        }
        return MovieRecommendationPayload(
            recommendations,
            itemsById
        )
    }

    private fun toSeriesRecommendationPayload(
        items: List<SeriesItem>,
        metadataBySeriesId: Map<String, TmdbMedia> = emptyMap()
    ): SeriesRecommendationPayload {
        // Filtered after the cap, so the result can hold fewer than 16 series.
        val eligibleItems = filterSeriesByParentalLock(items)
        if (eligibleItems.isEmpty()) {
            return SeriesRecommendationPayload(emptyList(), emptyMap())
        }
        val itemsById = eligibleItems.associateBy { recommendationIdForSeries(it.seriesId) }
        val recommendations = eligibleItems.map { item ->
            val metadata = metadataBySeriesId[item.seriesId]
                ?: state.value.seriesMetadata[item.seriesId]
                ?: state.value.seriesSearchMetadata[item.seriesId]
            PlayerRecommendation(
                id = recommendationIdForSeries(item.seriesId),
                title = metadata?.title ?: item.name,
                subtitle = buildRecommendationSubtitle(metadata),
                imageUrl = metadata?.posterUrl?.takeIf { it.isNotBlank() } ?: item.cover
            )
        }
        return SeriesRecommendationPayload(
            recommendations,
            itemsById
        )
    }

}
