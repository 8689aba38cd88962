package com.tornetia.iptv.player.ui

import android.app.Application
import androidx.compose.runtime.State
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tornetia.iptv.player.data.AppConfig
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.PreparedData
import com.tornetia.iptv.player.data.RemotoRepository
import com.tornetia.iptv.player.data.SeriesEpisode
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.data.XtreamAuthResponse
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Holds the UI state and session-scoped caches for live channels, movies and series. Parental
 * filtering is applied to every list before it reaches the state.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    private var recommendationLiveById: Map<String, LiveChannel> = emptyMap()
    private var recommendationMoviesById: Map<String, VodItem> = emptyMap()
    private var recommendationSeriesById: Map<String, SeriesItem> = emptyMap()
    private var allMoviesCache: List<VodItem>? = null
    private var allSeriesCache: List<SeriesItem>? = null
    private var allMoviesMetadataCache: Map<String, TmdbMedia> = emptyMap()
    private var allSeriesMetadataCache: Map<String, TmdbMedia> = emptyMap()
    private var movieSearchCatalogLoading = false
    private var seriesSearchCatalogLoading = false
    private val repository: RemotoRepository
    private var parentalFailedAttempts = 0
    private var parentalBlockedUntilMs = 0L
    private var parentalSetupPromptSkippedInSession = false
    private var parentalSetupCandidatePin = ""
    private var pendingParentalAction: PendingParentalAction? = null

    val state: State<AppUiState>

    private var pendingResumeAction: PendingResumeAction? = null
    private val seriesEpisodesCache = mutableMapOf<String, List<SeriesEpisode>>()

    private fun refreshVisibleChannels() {
        val data = state.value.preparedData ?: return
        val categoryId = state.value.selectedLiveCategoryId
        val rawChannels = repository.filterChannelsByCategory(data, categoryId)
        val visibleChannels = filterChannelsByParentalLock(rawChannels)
        // EPG data is keyed by stream id and is cleared whenever the visible channel list changes.
        updateState {
            it.copy(
                visibleChannels = visibleChannels,
                epgByStreamId = emptyMap()
            )
        }
        publishLauncherRecommendations()
    }
    private fun loadMovies() {
        // Auth and category are captured before launch, so a category change during the fetch does
        // not alter this request.
        val auth = state.value.auth ?: return
        val categoryId = state.value.selectedMovieCategoryId
        viewModelScope.launch {
            // The old list and its metadata are cleared first, so entries from the previous
            // category are not shown while loading.
            updateState {
                it.copy(
                    movieLoading = true,
                    movies = emptyList(),
                    movieMetadataById = emptyMap()
                )
            }
            val movies = filterMoviesByParentalLock(
                repository.fetchMovies(auth = auth, categoryId = categoryId)
            )
            updateState {
                it.copy(
                    movieLoading = false,
                    movies = movies,
                    visibleMovieStreamId = null,
                    playbackToastLongText = ""
                )
            }
            val metadata = repository.fetchMovieMetadata(movies)
            // Metadata is applied only if the movie list has not been replaced meanwhile
            if (state.value.movies === movies || state.value.movies.map { it.streamId } == movies.map { it.streamId }) {
                updateState { it.copy(movieMetadataById = metadata) }
                refreshPlayerContextRecommendations()
                publishLauncherRecommendations()
            }
        }
    }

    private fun loadSeries() {
        val auth = state.value.auth ?: return
        val categoryId = state.value.selectedSeriesCategoryId
        viewModelScope.launch {
            updateState {
                it.copy(
                    seriesLoading = true,
                    series = emptyList(),
                    seriesMetadataById = emptyMap()
                )
            }
            val series = filterSeriesByParentalLock(
                repository.fetchSeries(auth = auth, categoryId = categoryId)
            )
            updateState {
                it.copy(
                    seriesLoading = false,
                    series = series,
                    visibleSeriesId = null,
                    playbackToastLongText = ""
                )
            }
            val metadata = repository.fetchSeriesMetadata(series)
            // Metadata is applied only if the series list has not been replaced meanwhile
            if (state.value.series === series || state.value.series.map { it.seriesId } == series.map { it.seriesId }) {
                updateState { it.copy(seriesMetadataById = metadata) }
                refreshPlayerContextRecommendations()
                publishLauncherRecommendations()
            }
        }
    }

    private fun showHome(
        config: AppConfig,
        auth: XtreamAuthResponse,
        preparedData: PreparedData,
        clearLists: Boolean
    ) {
        // The setup prompt is shown again only on a full reset. Otherwise a skip still holds for
        // this session.
        if (clearLists) {
            parentalSetupPromptSkippedInSession = false
        }
        // The PIN lockout and attempt counter are reset on every call, whether or not the lists
        // are cleared.
        pendingParentalAction = null
        parentalSetupCandidatePin = ""
        parentalFailedAttempts = 0
        parentalBlockedUntilMs = 0L
        recommendationLiveById = emptyMap()
        recommendationMoviesById = emptyMap()
        recommendationSeriesById = emptyMap()
        if (clearLists) {
            seriesEpisodesCache.clear()
        }
        // Catalog caches and their loading flags are dropped together, so a stale loading flag
        // cannot block a reload.
        if (clearLists) {
            allMoviesCache = null
            allSeriesCache = null
            allMoviesMetadataCache = emptyMap()
            allSeriesMetadataCache = emptyMap()
            movieSearchCatalogLoading = false
            seriesSearchCatalogLoading = false
        }

        var blockedLive = repository.getParentalBlockedLiveCategoryIds()
        var blockedMovies = repository.getParentalBlockedMovieCategoryIds()
        var blockedSeries = repository.getParentalBlockedSeriesCategoryIds()
        // Auto-blocked categories are merged into the saved lists only once, before the seeded
        // flag is set. After that, only the saved lists are shown in the state as the user's
        // blocked categories.
        if (!repository.isParentalDefaultsSeeded()) {
            blockedLive = blockedLive + collectAutoBlockedCategoryIds(preparedData.liveCategories)
            blockedMovies = blockedMovies + collectAutoBlockedCategoryIds(preparedData.movieCategories)
            blockedSeries = blockedSeries + collectAutoBlockedCategoryIds(preparedData.tvShowCategories)
            repository.saveParentalBlockedLiveCategoryIds(blockedLive)
            repository.saveParentalBlockedMovieCategoryIds(blockedMovies)
            repository.saveParentalBlockedSeriesCategoryIds(blockedSeries)
            repository.markParentalDefaultsSeeded()
        }
        // The auto-blocked categories are added again on every call, so they stay filtered even if
        // they were removed from the saved lists. Ids are lowercased so the matching ignores case.
        val normalizedBlockedLive = (blockedLive + collectAutoBlockedCategoryIds(preparedData.liveCategories))
            .map { it.lowercase(Locale.ROOT) }
            .toSet()
        val normalizedBlockedMovies = (blockedMovies + collectAutoBlockedCategoryIds(preparedData.movieCategories))
            .map { it.lowercase(Locale.ROOT) }
            .toSet()
        val normalizedBlockedSeries = (blockedSeries + collectAutoBlockedCategoryIds(preparedData.tvShowCategories))
            .map { it.lowercase(Locale.ROOT) }
            .toSet()

        // "MostViewed" is selected only when there are most-viewed channels to show.
        val selectedLive = if (preparedData.mostViewedChannels.isNotEmpty()) {
            "MostViewed"
        } else {
            "All"
        }
        // The first category that is not favourites and not blocked is picked. If there is none,
        // the selection falls back to "Fav".
        val selectedMovies = preparedData.movieCategories
            .firstOrNull {
                !it.categoryId.equals("fav", ignoreCase = true) &&
                    !normalizedBlockedMovies.contains(it.categoryId.lowercase(Locale.ROOT))
            }
            ?.categoryId
            ?: "Fav"
        val selectedSeries = preparedData.tvShowCategories
            .firstOrNull {
                !it.categoryId.equals("fav", ignoreCase = true) &&
                    !normalizedBlockedSeries.contains(it.categoryId.lowercase(Locale.ROOT))
            }
            ?.categoryId
            ?: "Fav"
        // Blocked live categories are filtered here because filterChannelsByParentalLock reads the
        // state, which is only set below.
        val visibleChannels = repository.filterChannelsByCategory(preparedData, selectedLive)
            .filter { !normalizedBlockedLive.contains(it.categoryId.lowercase(Locale.ROOT)) }

        val lastPlayedStreamId = repository.loadLastLiveStreamId()
        val lastPlayedChannel = if (lastPlayedStreamId.isNotBlank()) {
            preparedData.liveChannels.firstOrNull { it.streamId == lastPlayedStreamId }
        } else {
            null
        }
        val continueWatching = if (clearLists) {
            emptyList()
        } else {
            state.value.continueWatchingChannels
        }
        // The initial channel is chosen in this order: the first continue-watching entry, then the
        // last played channel, then the default preview channel, then the first visible channel.
        // It may still be null.
        val initialChannel = continueWatching.firstOrNull()
            ?: lastPlayedChannel
            ?: preparedData.defaultPreviewChannel
            ?: visibleChannels.firstOrNull()
        // A blank stream id or no playback candidates gives an empty URL, so the player gets no
        // source.
        val playbackUrl = initialChannel
            ?.takeIf { it.streamId.isNotBlank() }
            ?.let { repository.buildLivePlaybackCandidates(auth, it).firstOrNull().orEmpty() }
            .orEmpty()
        // After a full reset, the recent list restarts with only the initial channel. Otherwise
        // the initial channel is pushed onto the existing list.
        val recentChannels = if (initialChannel != null) {
            if (clearLists) {
                listOf(initialChannel)
            } else {
                pushRecentChannels(continueWatching, initialChannel)
            }
        } else {
            continueWatching
        }
        val hasPin = repository.hasParentalPin()
        val showSetupPrompt = !hasPin && !parentalSetupPromptSkippedInSession

        updateState {
            it.copy(
                serverConfig = config,
                auth = auth,
                preparedData = preparedData,
                authBusy = false,
                autoLoginAttemptInProgress = false,
                selectedLiveCategoryId = selectedLive,
                selectedMovieCategoryId = selectedMovies,
                selectedSeriesCategoryId = selectedSeries,
                movies = emptyList(),
                movieMetadataById = emptyMap(),
                movieLoading = true,
                series = emptyList(),
                seriesMetadataById = emptyMap(),
                seriesLoading = true,
                visibleChannels = visibleChannels,
                epgByStreamId = emptyMap(),
                selectedChannel = initialChannel,
                player = PlayerSessionState(
                    title = initialChannel?.title.orEmpty(),
                    playbackUrl = playbackUrl,
                    currentContentId = initialChannel?.streamId.orEmpty(),
                    currentContentType = PlaybackContentType.LIVE
                ),
                showFullscreenPlayerOverlay = false,
                showFullscreenNumberEntry = false,
                fullscreenSeriesEpisodePickerVisible = false,
                fullscreenSeriesSeasonExpanded = null,
                adultPinSessionUnlocked = false,
                playerRecommendationsLoading = true,
                playerRecommendations = emptyList(),
                playerSilentReconnectCount = 0,
                isMediaImmersive = false,
                continueWatchingChannels = recentChannels,
                continueWatchingMovies = if (clearLists) emptyList() else it.continueWatchingMovies,
                continueWatchingSeries = if (clearLists) emptyList() else it.continueWatchingSeries,
                movieContinueOffersByMovie = if (clearLists) emptyMap() else it.movieContinueOffersByMovie,
                seriesContinueEpisodesBySeries = if (clearLists) emptyMap() else it.seriesContinueEpisodesBySeries,
                parentalLiveBlockedCategoryIds = blockedLive,
                parentalMovieBlockedCategoryIds = blockedMovies,
                parentalSeriesBlockedCategoryIds = blockedSeries,
                hasParentalPin = hasPin,
                showParentalSetupPrompt = showSetupPrompt,
                showParentalUnlockModal = false,
                parentalUnlockBusy = false,
                updateAvailable = false,
                updateInfo = null,
                updateChecking = false,
                updateInstalling = false,
                updateErrorMessage = "",
                updatePermissionRequiredMessage = "",
                playbackToastTitle = "",
                playbackToastShortText = "",
                playbackToastLongText = ""
            )
        }

        checkForAppUpdate(config)
        tryOpenPendingLauncherTarget()
        publishLauncherRecommendations()
        // These loaders read auth and the selected categories from the state, so they must run
        // after the updateState above.
        loadMovies()
        loadSeries()
    }

    private fun openMoviePlayback(
        movie: VodItem,
        startPositionMs: Long
    ) {
        val auth = state.value.auth ?: return
        val playbackUrl = repository.buildMoviePlaybackUrl(auth, movie)
        val continueWatchingMovies = pushRecentMovies(
            current = state.value.continueWatchingMovies,
            movie = movie
        )
        val fallbackRecommendations = buildMovieRecommendationsFallback(movie)
        // Live and series recommendations are dropped, leaving only the movie fallback until the
        // recommendation fetch replaces it.
        recommendationLiveById = emptyMap()
        recommendationMoviesById = fallbackRecommendations.byId
        recommendationSeriesById = emptyMap()
        // A pending resume action from earlier content is discarded when a movie starts.
        pendingResumeAction = null
        updateState {
            it.copy(
                isMediaImmersive = true,
                selectedChannel = null,
                player = PlayerSessionState(
                    title = movie.title,
                    playbackUrl = playbackUrl,
                    autoPlay = true,
                    resumePositionMs = startPositionMs,
                    currentContentId = movie.streamId,
                    currentContentType = PlaybackContentType.MOVIE
                ),
                playerRecommendationsLoading = true,
                playerRecommendations = fallbackRecommendations.allItems,
                visibleMovieStreamId = movie.streamId,
                adultPinSessionUnlocked = false,
                continueWatchingMovies = continueWatchingMovies,
                playbackToastTitle = movie.title,
                playbackToastShortText = "",
                playbackToastLongText = ""
            )
        }
        publishLauncherRecommendations()
        fetchMovieRecommendationsFromTmdb(
            expectedMovieStreamId = movie.streamId,
            movie = movie
        )
    }

    private fun normalizeSeriesForwardProgressOnEpisodeSelection(
        seriesId: String,
        selectedEpisodeId: String,
        orderedEpisodes: List<SeriesEpisode>
    ) {
        // An episode id that is not in the list leaves both the saved positions and the
        // last-episode marker unchanged.
        val selectedIndex = orderedEpisodes.indexOfFirst { it.episodeId == selectedEpisodeId }
        if (selectedIndex < 0) return

        val previousEpisodeId = repository.loadLastSeriesEpisodeId(seriesId)
        // previousIndex is -1 when no last episode is saved or it is not in the list, so nothing
        // is cleared. For example, with episodes 0..4, a previous episode of 3 and a selected
        // episode of 1, the positions of 2, 3 and 4 are cleared. This covers every episode after
        // the selection, not only those up to the previous one.
        val previousIndex = orderedEpisodes.indexOfFirst { it.episodeId == previousEpisodeId }

        // Going back to an earlier episode drops the saved positions of all later ones
        if (previousIndex > selectedIndex) {
            orderedEpisodes
                .drop(selectedIndex + 1)
                .forEach { episode ->
                    repository.clearSeriesEpisodePlaybackPosition(seriesId, episode.episodeId)
                }
        }

        repository.saveLastSeriesEpisodeId(seriesId = seriesId, episodeId = selectedEpisodeId)
    }

}
