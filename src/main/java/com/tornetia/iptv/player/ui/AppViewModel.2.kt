package com.tornetia.iptv.player.ui

import android.app.Application
import androidx.compose.runtime.State
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.RemotoRepository
import com.tornetia.iptv.player.data.SeriesEpisode
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.logging.AppLog
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = RemotoRepository.create(application)
    private val state: State<AppUiState>
    private val seriesEpisodesCache = linkedMapOf<String, List<SeriesEpisode>>()

    private var recommendationLiveById: Map<String, LiveChannel> = emptyMap()
    private var recommendationMoviesById: Map<String, VodItem> = emptyMap()
    private var recommendationSeriesById: Map<String, SeriesItem> = emptyMap()
    private var pendingResumeAction: PendingResumeAction? = null

    fun openMovie(movie: VodItem) {
        // When the adult-category check takes over, the content id is kept in the parental action
        // and nothing opens now.
        if (interceptAdultCategory(
                section = HomeSection.Movies,
                categoryId = movie.categoryId,
                contentLabel = movie.name,
                action = PendingParentalAction.OpenMovie(movie.streamId)
            )
        ) {
            return
        }
        val savedPositionMs = repository.loadMoviePlaybackPositionMs(movie.streamId)
        // Offer to resume only once at least 15 s of progress was saved
        if (savedPositionMs >= 15_000L) {
            pendingResumeAction = PendingResumeAction.Movie(movie = movie)
            updateState {
                it.copy(
                    resumePromptTitle = movie.name,
                    resumePromptPositionMs = savedPositionMs
                )
            }
        } else {
            openMoviePlayback(movie, startPositionMs = 0L)
        }
    }

    fun continuePlaybackFromPrompt() {
        // With no pending action, the prompt is still cleared so the dialog cannot stay stuck.
        val action = pendingResumeAction ?: run {
            updateState { it.copy(resumePromptTitle = null, resumePromptPositionMs = 0L) }
            return
        }
        // The pending action is cleared before playback opens, so a second confirm finds nothing
        // and only hides the prompt.
        pendingResumeAction = null
        updateState { it.copy(resumePromptTitle = null, resumePromptPositionMs = 0L) }
        when (action) {
            is PendingResumeAction.Movie -> {
                // The position is read again from storage here instead of reusing the value shown
                // in the prompt, and a negative stored value is clamped to 0.
                openMoviePlayback(
                    movie = action.movie,
                    startPositionMs = repository.loadMoviePlaybackPositionMs(action.movie.streamId).coerceAtLeast(0L)
                )
            }
            is PendingResumeAction.SeriesEpisodePlayback -> {
                openSeriesEpisodePlayback(
                    series = action.series,
                    episode = action.episode,
                    orderedEpisodes = action.orderedEpisodes,
                    markBusyFalse = action.markBusyFalse,
                    startPositionMs = repository.loadSeriesEpisodePlaybackPositionMs(
                        action.series.seriesId,
                        action.episode.episodeId
                    ).coerceAtLeast(0L)
                )
            }
        }
    }

    fun restartPlaybackFromPrompt() {
        val action = pendingResumeAction ?: run {
            updateState { it.copy(resumePromptTitle = null, resumePromptPositionMs = 0L) }
            return
        }
        pendingResumeAction = null
        updateState { it.copy(resumePromptTitle = null, resumePromptPositionMs = 0L) }
        when (action) {
            is PendingResumeAction.Movie -> {
                // Saved progress is overwritten with zero and marked completed before playback
                // starts from the beginning.
                repository.saveMoviePlaybackPositionMs(action.movie.streamId, 0L, 0L, completed = true)
                openMoviePlayback(action.movie, startPositionMs = 0L)
            }
            is PendingResumeAction.SeriesEpisodePlayback -> {
                repository.saveSeriesEpisodePlaybackPositionMs(
                    seriesId = action.series.seriesId,
                    episodeId = action.episode.episodeId,
                    positionMs = 0L,
                    durationMs = 0L,
                    completed = true
                )
                openSeriesEpisodePlayback(
                    series = action.series,
                    episode = action.episode,
                    orderedEpisodes = action.orderedEpisodes,
                    markBusyFalse = action.markBusyFalse,
                    startPositionMs = 0L
                )
            }
        }
    }

    fun dismissPlaybackResumePrompt() {
        pendingResumeAction = null
        updateState { it.copy(resumePromptTitle = null, resumePromptPositionMs = 0L) }
    }

    fun openSeries(series: SeriesItem) {
        if (interceptAdultCategory(
                section = HomeSection.Series,
                categoryId = series.categoryId,
                contentLabel = series.name,
                action = PendingParentalAction.OpenSeries(series.seriesId)
            )
        ) {
            return
        }
        val auth = state.value.auth ?: return
        viewModelScope.launch {
            updateState { it.copy(isBusy = true) }
            // Whatever the fetch returns is cached per series, including an empty list, so later
            // opens of the same series do not fetch again.
            val episodes = seriesEpisodesCache[series.seriesId]
                ?: repository.fetchSeriesEpisodes(auth, series.seriesId).also {
                    seriesEpisodesCache[series.seriesId] = it
                }

            // With no episodes the picker id stays null while the title is set, so
            // playSeriesEpisodeFromPicker returns early for this series.
            if (episodes.isEmpty()) {
                updateState {
                    it.copy(
                        isBusy = false,
                        episodePickerSeriesId = null,
                        episodePickerSeriesTitle = series.name,
                        episodePickerEpisodes = emptyList()
                    )
                }
                return@launch
            }
            updateState {
                it.copy(
                    isBusy = false,
                    episodePickerSeriesId = series.seriesId,
                    episodePickerSeriesTitle = series.name,
                    episodePickerEpisodes = episodes,
                    episodePickerSelectedEpisodeId = repository.loadLastSeriesEpisodeId(series.seriesId).ifBlank { null }
                )
            }
        }
    }

    fun closeSeriesEpisodePicker() {
        updateState {
            it.copy(
                episodePickerSeriesId = null,
                episodePickerSeriesTitle = null,
                episodePickerEpisodes = emptyList()
            )
        }
    }

    fun playSeriesEpisodeFromPicker(episodeId: String) {
        val seriesId = state.value.episodePickerSeriesId ?: return
        val orderedEpisodes = state.value.episodePickerEpisodes
        if (orderedEpisodes.isEmpty()) return
        val selectedEpisode = orderedEpisodes.firstOrNull { it.episodeId == episodeId } ?: return

        // If the series is not in the loaded list, a minimal item is built from the picker title,
        // or "Serie" when that title is blank.
        val series = state.value.series.firstOrNull { it.seriesId == seriesId }
            ?: SeriesItem(
                seriesId = seriesId,
                name = state.value.episodePickerSeriesTitle.orEmpty().ifBlank { "Serie" },
                plot = "",
                posterUrl = ""
            )
        // Progress is normalized for the chosen episode before it opens, so the resume check
        // inside openSeriesEpisode sees the adjusted values.
        normalizeSeriesForwardProgressOnEpisodeSelection(
            seriesId = seriesId,
            selectedEpisodeId = selectedEpisode.episodeId,
            orderedEpisodes = orderedEpisodes
        )

        // Busy is set here and cleared by the opening path, because markBusyFalse is true.
        updateState { it.copy(isBusy = true) }

        openSeriesEpisode(
            series = series,
            episode = selectedEpisode,
            orderedEpisodes = orderedEpisodes,
            markBusyFalse = true,
            allowResumePrompt = true
        )
    }

    fun closePlayer() {
        val player = state.value.screen as? ScreenState.Player
        // Series playback counts only when both the series id and the episode id are present.
        val isSeriesPlayback = player?.seriesId.orEmpty().isNotBlank() && player?.episodeId.orEmpty().isNotBlank()
        // Branch order matters: live wins, then a movie stream id, then a series id.
        val playerContent = when {
            player?.isLive == true -> "live"
            player?.movieStreamId.orEmpty().isNotBlank() -> "movies"
            player?.seriesId.orEmpty().isNotBlank() -> "series"
            else -> null
        }
        val preferredSection = when (playerContent) {
            "live" -> HomeSection.Live
            "movies" -> HomeSection.Movies
            "series" -> HomeSection.Series
            else -> state.value.homeSection
        }
        val currentEpisodeId = player?.episodeId.orEmpty()
        val seriesId = if (isSeriesPlayback) player?.seriesId.orEmpty() else ""
        val orderedEpisodes = if (seriesId.isNotBlank()) {
            seriesEpisodesCache[seriesId].orEmpty()
        } else {
            emptyList()
        }
        // For a title like "Show • S01E02", the fallback becomes "Show".
        val fallbackSeriesTitle = player?.title?.substringBefore("•")?.trim().orEmpty().ifBlank { "Serie" }
        val closingSeriesTitle = if (seriesId.isNotBlank()) {
            resolveSeriesById(seriesId)?.name?.takeIf { it.isNotBlank() } ?: fallbackSeriesTitle
        } else {
            ""
        }
        val persistedEpisodeId = if (seriesId.isNotBlank()) {
            // The last saved episode is preferred over the one just playing, and the current
            // episode is used only when nothing was saved. Blank becomes null.
            repository.loadLastSeriesEpisodeId(seriesId).ifBlank { currentEpisodeId }.ifBlank { null }
        } else {
            null
        }
        // Recommendations and any pending resume prompt belong to the player session, so they are
        // dropped on close.
        recommendationLiveById = emptyMap()
        recommendationMoviesById = emptyMap()
        recommendationSeriesById = emptyMap()
        pendingResumeAction = null

        updateState {
            it.copy(
                screen = ScreenState.Home,
                homeSection = preferredSection,
                episodePickerSeriesId = if (isSeriesPlayback) seriesId else null,
                episodePickerSeriesTitle = if (isSeriesPlayback) closingSeriesTitle else null,
                episodePickerEpisodes = if (isSeriesPlayback) orderedEpisodes else emptyList(),
                episodePickerSelectedEpisodeId = persistedEpisodeId,
                lastClosedPlayerContent = playerContent
            )
        }

        // If the episode cache is empty, the picker is restored after Home is already shown, using
        // the fallback title and episode.
        if (isSeriesPlayback && orderedEpisodes.isEmpty() && seriesId.isNotBlank()) {
            restoreSeriesEpisodePicker(
                seriesId = seriesId,
                fallbackTitle = closingSeriesTitle,
                fallbackEpisodeId = persistedEpisodeId
            )
        }
    }

    fun updatePlayerVodProgress(positionMs: Long, durationMs: Long, completed: Boolean) {
        val player = state.value.screen as? ScreenState.Player ?: return
        if (player.isLive) return

        // Negative position or duration values are stored as 0.
        val safePositionMs = positionMs.coerceAtLeast(0L)
        val safeDurationMs = durationMs.coerceAtLeast(0L)
        // The movie branch returns early, so a player with a movie stream id never writes series
        // progress.
        if (player.movieStreamId.isNotBlank()) {
            repository.saveMoviePlaybackPositionMs(
                streamId = player.movieStreamId,
                positionMs = safePositionMs,
                durationMs = safeDurationMs,
                completed = completed
            )
            return
        }
        if (player.seriesId.isNotBlank() && player.episodeId.isNotBlank()) {
            repository.saveSeriesEpisodePlaybackPositionMs(
                seriesId = player.seriesId,
                episodeId = player.episodeId,
                positionMs = safePositionMs,
                durationMs = safeDurationMs,
                completed = completed
            )
            // The last episode is remembered only once it is completed or at least 15 s in, the
            // same threshold the resume prompt uses.
            if (completed || safePositionMs >= 15_000L) {
                repository.saveLastSeriesEpisodeId(player.seriesId, player.episodeId)
            }
        }
    }

    fun openTrailer(trailer: TmdbTrailer, fallbackTitle: String) {
        updateState { it.copy(screen = ScreenState.Trailer(trailer = trailer, fallbackTitle = fallbackTitle)) }
    }

    fun openSourceDownFallbackFromPlayer() {
        // The trimmed config value is used first, then the bootstrap config value. The result is
        // empty when neither is set.
        val apiKeySourceDown = state.value.config?.apiKey?.sourceDown
            ?.trim()
            .orEmpty()
            .ifBlank { state.value.bootstrapConfig?.apiKey?.sourceDown?.trim().orEmpty() }
        val playerBeforeFallback = state.value.screen as? ScreenState.Player
        // Only live playback gets fallback recommendations. Movies and series show the fallback
        // with an empty list.
        if (playerBeforeFallback?.isLive == true) {
            // An empty category is used when the stream id matches no known channel.
            val liveChannelIdForFallback = resolveLiveChannelByStreamId(playerBeforeFallback.streamId)?.categoryId.orEmpty()
            val fallback = buildLiveRecommendationsFallback(
                currentStreamId = playerBeforeFallback.streamId,
                currentCategoryId = liveChannelIdForFallback
            )
            recommendationLiveById = fallback.byId
            recommendationMoviesById = emptyMap()
            recommendationSeriesById = emptyMap()
            AppLog.w(
                "LatiinX-Playback",
                "source_down live fallback recommendations streamId=${playerBeforeFallback.streamId} size=${fallback.recommendations.size} url=$apiKeySourceDown"
            )
            updateState {
                it.copy(
                    sourceDownRecommendations = fallback.recommendations,
                    showSourceDownFallback = true
                )
            }
            return
        }
        if (apiKeySourceDown.isBlank()) {
            AppLog.w("LatiinX-Playback", "source_down requested and URL is empty")
        } else {
            AppLog.w("LatiinX-Playback", "source_down requested url=$apiKeySourceDown")
        }
        updateState {
            it.copy(
                sourceDownRecommendations = emptyList(),
                showSourceDownFallback = true
            )
        }
    }

    fun refreshPlayerEpg() {
        val player = state.value.screen as? ScreenState.Player ?: return
        // EPG is refreshed only for live playback that has a stream id.
        if (!player.isLive || player.streamId.isBlank()) return
        loadLiveEpgForStream(player.streamId, forceRefresh = true)
    }

    fun requestHomeLiveEpg(streamId: String) {
        if (streamId.isBlank()) return
        loadLiveEpgForStream(streamId)
    }

    fun previewHomeLiveChannel(channel: LiveChannel) {
        val auth = state.value.auth ?: return
        if (channel.streamId.isBlank()) return

        // Only the first playback candidate is previewed. With no candidates, the current preview
        // is left unchanged.
        val previewUrl = repository.buildLivePlaybackCandidates(auth, channel).firstOrNull().orEmpty()
        if (previewUrl.isBlank()) return

        updateState { it.copy(homePreviewChannel = channel, homePreviewUrl = previewUrl) }
    }
}
