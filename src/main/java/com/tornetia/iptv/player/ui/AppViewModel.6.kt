package com.tornetia.iptv.player.ui

import android.app.Application
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.RemotoRepository
import com.tornetia.iptv.player.data.SeriesEpisode
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem
import kotlin.math.abs

class AppViewModel(
    application: Application,
    private val repository: RemotoRepository
) : AndroidViewModel(application) {

    val state: State<AppUiState> = mutableStateOf(AppUiState())

    private var pendingResumeAction: PendingResumeAction? = null

    private var recommendationLiveById: Map<String, LiveChannel> = emptyMap()
    private var recommendationMoviesById: Map<String, VodItem> = emptyMap()
    private var recommendationSeriesById: Map<String, SeriesItem> = emptyMap()

    private fun openSeriesEpisode(
        series: SeriesItem,
        episode: SeriesEpisode,
        orderedEpisodes: List<SeriesEpisode>,
        markBusyFalse: Boolean,
        allowResumePrompt: Boolean
    ) {
        val storedPositionMs = repository.loadSeriesEpisodePlaybackPositionMs(
            seriesId = series.seriesId,
            episodeId = episode.episodeId
        )
        // Offer to resume only once at least 15 seconds have been watched
        if (allowResumePrompt && storedPositionMs >= 15_000L) {
            // The request is kept so the choice made on the resume prompt can continue playback.
            // Returning here means playback waits for that choice.
            pendingResumeAction = PendingResumeAction.SeriesEpisodePlayback(
                series,
                episode,
                orderedEpisodes,
                markBusyFalse
            )
            updateState {
                it.copy(
                    screen = ScreenState.ResumePrompt,
                    statusMessage = "${series.name}: episodio ${episode.title} pausado en ${formatLivePlaybackClock(storedPositionMs)}"
                )
            }
            return
        }
        openSeriesEpisodePlayback(
            series = series,
            episode = episode,
            orderedEpisodes = orderedEpisodes,
            markBusyFalse = markBusyFalse,
            startPositionMs = 0L
        )
    }

    private fun openSeriesEpisodePlayback(
        series: SeriesItem,
        episode: SeriesEpisode,
        orderedEpisodes: List<SeriesEpisode>,
        markBusyFalse: Boolean,
        startPositionMs: Long
    ) {
        // Without auth nothing happens: no state change, no saved episode, and any pending resume
        // action stays set.
        val auth = state.value.auth ?: return
        val playbackUrl = repository.buildSeriesEpisodePlaybackUrl(auth, episode)
        val currentIndex = orderedEpisodes.indexOfFirst { it.episodeId == episode.episodeId }
        // Null when the episode is missing from the list or is the last one, which clears every
        // next-episode field below.
        val nextEpisode = if (currentIndex >= 0) orderedEpisodes.getOrNull(currentIndex + 1) else null
        val recommendationPayload = buildSeriesRecommendationsFallback(series)
        // These fields are mirrored in the UI state below, so the private maps and the state copy
        // must be set together.
        recommendationLiveById = emptyMap()
        recommendationMoviesById = emptyMap()
        recommendationSeriesById = recommendationPayload.byId
        pendingResumeAction = null

        repository.saveLastSeriesEpisodeId(
            seriesId = series.seriesId,
            episodeId = episode.episodeId
        )
        updateState {
            it.copy(
                screen = ScreenState.Player(
                    title = episode.title,
                    url = playbackUrl,
                    mediaType = "series",
                    seriesId = series.seriesId,
                    movieStreamId = "",
                    returnTab = HomeTab.Series,
                    returnCategoryId = series.categoryId,
                    returnContentFocus = true
                ),
                recommendationLiveById = emptyMap(),
                recommendationMoviesById = emptyMap(),
                recommendationSeriesById = recommendationPayload.byId,
                playerRecommendations = recommendationPayload.items,
                pendingMediaPlayback = MediaPlaybackRequest.SeriesEpisode(
                    playbackUrl = playbackUrl,
                    episode = episode,
                    startPositionMs = startPositionMs
                ),
                selectedLiveStreamId = null,
                nextEpisodeTitle = nextEpisode?.title,
                nextEpisodeUrl = null,
                nextEpisodeSeriesId = nextEpisode?.seriesId,
                nextEpisodeSeriesTitle = nextEpisode?.seriesTitle,
                nextEpisodeSeasonNumber = nextEpisode?.seasonNumber,
                nextEpisodeNumber = nextEpisode?.episodeNumber,
                nextEpisodeCountdownEndsAtMs = 0L,
                nextEpisodeAutoNextEnabled = false,
                isBusy = if (markBusyFalse) false else it.isBusy,
                movieResumeLoading = false,
                seriesResumeLoading = false,
                statusMessage = "Reproduciendo ${series.name} S${episode.seasonNumber}E${episode.episodeNumber}",
                pipPlaybackPaused = false
            )
        }
        // The local fallback list is already in state before the TMDB fetch for this series is
        // started.
        publishLauncherRecommendations()
        fetchSeriesRecommendationsFromTmdb(series.seriesId, series)
    }

    private fun refreshPlayerContextRecommendations() {
        val currentScreen = state.value.screen as? ScreenState.Player ?: return
        // A non-blank movie id takes precedence, so the series branch runs only when no movie is
        // set. If the item can't be resolved, the method returns with recommendations unchanged.
        if (currentScreen.movieStreamId.isNotBlank()) {
            val currentMovie = resolveMovieByStreamId(currentScreen.movieStreamId) ?: return
            val recommendationPayload = buildMovieRecommendationsFallback(currentMovie)
            recommendationLiveById = emptyMap()
            recommendationMoviesById = recommendationPayload.byId
            recommendationSeriesById = emptyMap()
            updateState {
                it.copy(
                    recommendationLiveById = emptyMap(),
                    recommendationMoviesById = recommendationPayload.byId,
                    recommendationSeriesById = emptyMap(),
                    playerRecommendations = recommendationPayload.items
                )
            }
            fetchMovieRecommendationsFromTmdb(currentScreen.movieStreamId, currentMovie)
            return
        }
        if (currentScreen.seriesId.isNotBlank()) {
            val currentSeries = resolveSeriesById(currentScreen.seriesId) ?: return
            val recommendationPayload = buildSeriesRecommendationsFallback(currentSeries)
            recommendationLiveById = emptyMap()
            recommendationSeriesById = recommendationPayload.byId
            recommendationMoviesById = emptyMap()
            updateState {
                it.copy(
                    recommendationLiveById = emptyMap(),
                    recommendationSeriesById = recommendationPayload.byId,
                    recommendationMoviesById = emptyMap(),
                    playerRecommendations = recommendationPayload.items
                )
            }
            fetchSeriesRecommendationsFromTmdb(currentScreen.seriesId, currentSeries)
        }
    }

    private fun buildMovieRecommendationsFallback(currentMovie: VodItem): MovieRecommendationPayload {
        val movies = state.value.movies
        val metadata = state.value.movieMetadata
        // With no metadata for the current movie there is nothing to compare against, so the
        // result is empty. Candidates without metadata are dropped, not ranked at zero.
        val currentMeta = metadata[currentMovie.streamId]
            ?: state.value.movieSearchMetadata[currentMovie.streamId]
            ?: return MovieRecommendationPayload(emptyList(), emptyMap())
        val recommended = movies.asSequence()
            .filter { it.streamId != currentMovie.streamId }
            .mapNotNull { item ->
                val meta = metadata[item.streamId] ?: state.value.movieSearchMetadata[item.streamId] ?: return@mapNotNull null
                item to similarityScore(currentMeta, meta)
            }
            .sortedByDescending { it.second }
            .take(16)
            .toList()
            .map { it.first }
        // The prefixed ids keep movie, series and live keys from colliding, since the same raw id
        // can exist in more than one catalogue.
        val byId = recommended.associate { recommendationIdForMovie(it.streamId) to it }
        val items = recommended.map { item ->
            val meta = metadata[item.streamId] ?: state.value.movieSearchMetadata[item.streamId]
            PlayerRecommendation(
                id = recommendationIdForMovie(item.streamId),
                title = meta?.title ?: item.name,
                subtitle = buildRecommendationSubtitle(meta),
                logoUrl = meta?.posterUrl?.takeIf { it.isNotBlank() } ?: item.streamIcon
            )
        }
        return MovieRecommendationPayload(items, byId)
    }

    private fun buildSeriesRecommendationsFallback(currentSeries: SeriesItem): SeriesRecommendationPayload {
        val series = state.value.series
        val metadata = state.value.seriesMetadata
        // Mirrors the movie fallback. No metadata for the current series gives no recommendations,
        // and candidates without metadata are skipped.
        val currentMeta = metadata[currentSeries.seriesId]
            ?: state.value.seriesSearchMetadata[currentSeries.seriesId]
            ?: return SeriesRecommendationPayload(emptyList(), emptyMap())
        val recommended = series.asSequence()
            .filter { it.seriesId != currentSeries.seriesId }
            .mapNotNull { item ->
                val meta = metadata[item.seriesId] ?: state.value.seriesSearchMetadata[item.seriesId] ?: return@mapNotNull null
                item to similarityScore(currentMeta, meta)
            }
            .sortedByDescending { it.second }
            .take(16)
            .toList()
            .map { it.first }
        val byId = recommended.associate { recommendationIdForSeries(it.seriesId) to it }
        val items = recommended.map { item ->
            val meta = metadata[item.seriesId] ?: state.value.seriesSearchMetadata[item.seriesId]
            PlayerRecommendation(
                id = recommendationIdForSeries(item.seriesId),
                title = meta?.title ?: item.name,
                subtitle = buildRecommendationSubtitle(meta),
                logoUrl = meta?.posterUrl?.takeIf { it.isNotBlank() } ?: item.cover
            )
        }
        return SeriesRecommendationPayload(items, byId)
    }

    /**
     * Scores how close a candidate is to the base title: 5 per shared genre (compared
     * case-insensitively), 4 for the same non-blank year, up to 12 for rating closeness and 2 if
     * the candidate has a trailer. For example, two shared genres, the same year, ratings 7.8 vs
     * 6.1 and a trailer give 10 + 4 + 11 + 2 = 27.
     */
    private fun similarityScore(base: TmdbMedia, candidate: TmdbMedia): Int {
        val baseGenres = base.genres.map { it.lowercase() }.toSet()
        val candidateGenres = candidate.genres.map { it.lowercase() }.toSet()
        var score = 0
        score += baseGenres.intersect(candidateGenres).size * 5
        if (base.year.isNotBlank() && base.year == candidate.year) score += 4
        val delta = abs(base.rating - candidate.rating)
        // The delta is truncated before subtracting, so 1.7 counts as 1 and earns 11. Any gap of
        // 12 or more earns 0, never a negative score.
        score += (12 - delta.toInt()).coerceAtLeast(0)
        if (candidate.hasTrailer) score += 2
        return score
    }

    private fun buildRecommendationSubtitle(meta: TmdbMedia?): String {
        if (meta == null) return "Sin metadata"
        val bits = buildList {
            if (meta.year.isNotBlank()) add(meta.year)
            if (meta.rating > 0.0) add("TMDB ${"%.1f".format(meta.rating)}")
            if (meta.genres.isNotEmpty()) add(meta.genres.take(2).joinToString(" • "))
        }
        // An empty list joins to an empty string, so "Recomendación" is used. A rating of 0 is
        // treated as missing, and at most two genres are shown.
        return bits.joinToString(" • ").ifBlank { "Recomendación" }
    }

    private fun recommendationIdForMovie(streamId: String): String = "movie:$streamId"

    private fun recommendationIdForSeries(seriesId: String): String = "series:$seriesId"

    private fun recommendationIdForLive(streamId: String): String = "live:$streamId"

    private fun buildLiveRecommendationsFallback(
        currentStreamId: String,
        currentCategoryId: String = ""
    ): LiveRecommendationPayload {
        val snapshot = state.value
        val prepared = snapshot.preparedData
        val categoryNameById = prepared?.liveCategories
            .orEmpty()
            .associate { it.categoryId to it.categoryName }
        val continueWatchingRank = snapshot.continueWatchingChannels
            .mapIndexedNotNull { index, channel ->
                channel.streamId.takeIf { it.isNotBlank() }?.let { it to index }
            }
            .toMap()
        val mostViewedIds = prepared?.mostViewedChannels
            .orEmpty()
            .map { it.streamId }
            .filter { it.isNotBlank() }
            .toSet()
        // Source order matters. distinctBy keeps the first copy of each stream, and ties in the
        // sort fall back to this order: continue watching, visible, most viewed, then all live
        // channels.
        val sourceChannels = sequenceOf(
            snapshot.continueWatchingChannels.asSequence(),
            snapshot.visibleChannels.asSequence(),
            prepared?.mostViewedChannels?.asSequence() ?: emptySequence(),
            prepared?.liveChannels?.asSequence() ?: emptySequence()
        ).flatten()

        val recommended = sourceChannels
            .filter { it.streamId.isNotBlank() }
            .filter { it.streamId != currentStreamId }
            .distinctBy { it.streamId }
            // Same category, recently watched and most viewed channels rank first
            .sortedByDescending { channel ->
                var score = 0
                if (currentCategoryId.isNotBlank() && channel.categoryId == currentCategoryId) score += 100
                continueWatchingRank[channel.streamId]?.let { rank -> score += (50 - rank).coerceAtLeast(1) }
                if (mostViewedIds.contains(channel.streamId)) score += 25
                score
            }
            .take(18)
            .toList()
        val byId = recommended.associate { recommendationIdForLive(it.streamId) to it }

        return LiveRecommendationPayload(
            items = recommended.map { channel ->
                PlayerRecommendation(
                    id = recommendationIdForLive(channel.streamId),
                    title = channel.name.ifBlank { "Canal en vivo" },
                    subtitle = categoryNameById[channel.categoryId].orEmpty().let { category ->
                        if (category.isBlank()) "TV en vivo" else "TV en vivo • $category"
                    },
                    logoUrl = channel.icon.ifBlank { "" }
                )
            },
            byId = byId
        )
    }

}
