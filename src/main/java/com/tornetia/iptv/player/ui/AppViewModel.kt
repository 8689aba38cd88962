package com.tornetia.iptv.player.ui

import android.app.Application
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tornetia.iptv.player.data.AppPreferences
import com.tornetia.iptv.player.data.BootstrapState
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.LiveDecoderPreference
import com.tornetia.iptv.player.data.LivePlayerEnginePreference
import com.tornetia.iptv.player.data.LiveStreamFormatPreference
import com.tornetia.iptv.player.data.RemotoRepository
import com.tornetia.iptv.player.data.SeriesEpisode
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.launcher.TvHomeRecommendationPublisher
import com.tornetia.iptv.player.logging.AppLog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = RemotoRepository(AppPreferences(application.applicationContext))
    private val launcherPublisher = TvHomeRecommendationPublisher(application.applicationContext)

    /**
     * The initial state is filled synchronously from stored preferences, so playback settings and
     * parental data are present before bootstrap finishes.
     */
    private val _state = mutableStateOf(
        AppUiState(
            livePlaybackSettings = repository.loadLivePlaybackSettings(),
            parentalPinEnabled = repository.hasParentalPin(),
            parentalBlockedLiveCategoryIds = repository.getParentalBlockedLiveCategoryIds(),
            parentalBlockedMovieCategoryIds = repository.getParentalBlockedMovieCategoryIds(),
            parentalBlockedSeriesCategoryIds = repository.getParentalBlockedSeriesCategoryIds()
        )
    )
    private val seriesEpisodesCache = mutableMapOf<String, List<SeriesEpisode>>()
    private var allMoviesCache: List<VodItem>? = null
    private var allSeriesCache: List<SeriesItem>? = null
    private var allMoviesMetadataCache: Map<String, TmdbMedia> = emptyMap()
    private var allSeriesMetadataCache: Map<String, TmdbMedia> = emptyMap()
    private var recommendationLiveById: Map<String, LiveChannel> = emptyMap()
    private var recommendationMoviesById: Map<String, VodItem> = emptyMap()
    private var recommendationSeriesById: Map<String, SeriesItem> = emptyMap()
    private var movieSearchCatalogLoading: Boolean = false
    private var seriesSearchCatalogLoading: Boolean = false
    private var parentalSetupCandidatePin: String = ""
    private var parentalBlockedUntilMs: Long = 0L
    private var parentalFailedAttempts: Int = 0
    private var parentalSetupPromptSkippedInSession: Boolean = false
    private var updateCheckedInSession: Boolean = false
    private var pendingParentalAction: PendingParentalAction? = null
    private var pendingResumeAction: PendingResumeAction? = null
    private var pendingLauncherTarget: Pair<String, String>? = null

    val state: State<AppUiState> = _state

    // Runs after every property is initialized, since the launch may start immediately.
    init {
        bootstrap()
    }

    fun bootstrap() {
        viewModelScope.launch {
            updateState { it.copy(isLoading = true, errorMessage = null) }
            runCatching { repository.bootstrap() }
                .onSuccess { next ->
                    when (next) {
                        is BootstrapState.NeedCode -> updateState {
                            it.copy(
                                isLoading = false,
                                screen = AppScreen.Activation,
                                bootstrapConfig = next.config
                            )
                        }

                        is BootstrapState.NeedLogin -> updateState {
                            it.copy(
                                isLoading = false,
                                screen = AppScreen.Login,
                                bootstrapConfig = next.config
                            )
                        }

                        is BootstrapState.Ready -> {
                            showHome(
                                config = next.config,
                                auth = next.auth,
                                preparedData = next.prepared,
                                clearLists = true
                            )
                        }
                    }
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) {
                        AppLog.i("LatiinX-App", "bootstrap cancelado por ciclo de vida")
                        return@onFailure
                    }
                    AppLog.e("LatiinX-App", "bootstrap failed: ${throwable.message}", throwable)
                    updateState {
                        // The exception message is shown when present; the Spanish text is used
                        // only when the message is null.
                        it.copy(isLoading = false, errorMessage = throwable.message ?: "Error al iniciar la app")
                    }
                }

        }
    }

    fun submitCode(code: String) {
        // Without a bootstrap config there is nothing to apply the code to, so the call is ignored
        // and no error is shown.
        val bootstrapConfig = _state.value.bootstrapConfig ?: return
        if (code.isBlank()) {
            updateState { it.copy(errorMessage = "Ingresa un codigo valido") }
            return
        }

        viewModelScope.launch {
            updateState { it.copy(isLoading = true, errorMessage = null) }
            // The blank check above rejects whitespace-only input, and trimming here keeps
            // surrounding spaces out of the code sent to the repository.
            val config = repository.applyAccessCode(bootstrapConfig, code.trim())
            // A null result means the code was rejected. The screen stays on Activation and the
            // previous bootstrap config is kept.
            if (config == null) {
                updateState { it.copy(isLoading = false, errorMessage = "Codigo invalido") }
            } else {
                updateState {
                    it.copy(
                        isLoading = false,
                        screen = AppScreen.Login,
                        bootstrapConfig = config
                    )
                }
            }
        }
    }

    fun submitLogin(username: String, password: String) {
        // This reads state.config, not bootstrapConfig, so login needs a config already set in
        // state.
        val config = _state.value.config
        if (config == null) {
            updateState { it.copy(errorMessage = "No hay configuracion disponible") }
            return
        }
        if (username.isBlank() || password.isBlank()) {
            updateState { it.copy(errorMessage = "Ingresa usuario y clave") }
            return
        }

        viewModelScope.launch {
            updateState { it.copy(isLoading = true, errorMessage = null) }
            val auth = repository.login(config, username, password)
            if (auth == null) {
                updateState { it.copy(isLoading = false, errorMessage = "No se pudo iniciar sesion") }
                return@launch
            }

            // Data is prepared before showHome, so Home opens with the prepared data and lists
            // cleared, the same way as a Ready bootstrap.
            val prepared = repository.prepareData(config, auth)
            showHome(
                config = config,
                auth = auth,
                preparedData = prepared,
                clearLists = true
            )

        }
    }

    fun selectHomeSection(section: HomeSection) {
        // The section and the cleared error are committed before any load starts, so each load
        // sees the new section.
        updateState { it.copy(selectedHomeSection = section, errorMessage = null) }
        when (section) {
            HomeSection.Live -> refreshVisibleChannels()
            HomeSection.Movies -> {
                // Movies load only while the list is empty, so going back to the section does not
                // fetch them again.
                if (_state.value.movies.isEmpty()) loadMovies()
                ensureMovieSearchCatalog()
            }

            HomeSection.Series -> {
                if (_state.value.series.isEmpty()) loadSeries()
                ensureSeriesSearchCatalog()
            }

            // Platforms uses both movies and series, so both lists and both search catalogs are
            // made ready.
            HomeSection.Platforms -> {
                if (_state.value.movies.isEmpty()) loadMovies()
                if (_state.value.series.isEmpty()) loadSeries()
                ensureMovieSearchCatalog()
                ensureSeriesSearchCatalog()
            }

            else -> Unit
        }
    }

    fun selectLiveCategory(categoryId: String) {
        // A true result stops the selection here. The same selection goes in as the action, so it
        // can be replayed after the parental check.
        if (interceptAdultCategory(
                section = HomeSection.Live,
                categoryId = categoryId,
                action = PendingParentalAction.SelectCategory(HomeSection.Live, categoryId)
            )
        ) return
        applyLiveCategorySelection(categoryId)
    }

    fun selectMovieCategory(categoryId: String) {
        if (interceptAdultCategory(
                section = HomeSection.Movies,
                categoryId = categoryId,
                action = PendingParentalAction.SelectCategory(HomeSection.Movies, categoryId)
            )
        ) return
        applyMovieCategorySelection(categoryId)
    }

    fun selectSeriesCategory(categoryId: String) {
        if (interceptAdultCategory(
                section = HomeSection.Series,
                categoryId = categoryId,
                action = PendingParentalAction.SelectCategory(HomeSection.Series, categoryId)
            )
        ) return
        applySeriesCategorySelection(categoryId)
    }

    fun updateMovieQuery(query: String) {
        updateState { it.copy(movieQuery = query, movieSearchError = null) }
        if (query.isBlank()) {
            // The loading flag is reset only if it is set, which avoids an extra state emission on
            // each cleared keystroke.
            if (_state.value.movieSearchLoading) {
                updateState { it.copy(movieSearchLoading = false, movieSearchError = null) }
            }
            return
        }
        // The search catalog is fetched lazily on the first non-blank query. The flag prevents
        // starting a second fetch while one is already running.
        if (_state.value.movieSearchItems.isEmpty() && !movieSearchCatalogLoading) {
            ensureMovieSearchCatalog()
        }
    }

    fun updateLiveQuery(query: String) {
        updateState { it.copy(liveQuery = query) }
    }

    fun updateLiveStreamFormatPreference(preference: LiveStreamFormatPreference) {
        persistLivePlaybackSettings { it.copy(streamFormatPreference = preference) }
    }

    fun updateLivePlayerEnginePreference(preference: LivePlayerEnginePreference) {
        persistLivePlaybackSettings { it.copy(playerEnginePreference = preference) }
    }

    fun updateLiveDecoderPreference(preference: LiveDecoderPreference) {
        persistLivePlaybackSettings { it.copy(decoderPreference = preference) }
    }

    fun updateLiveBufferSizeLimit(limit: Int) {
        persistLivePlaybackSettings { it.copy(bufferSizeLimitMb = limit) }
    }

    fun updateSeriesQuery(query: String) {
        updateState { it.copy(seriesQuery = query, seriesSearchError = null) }
        if (query.isBlank()) {
            if (_state.value.seriesSearchLoading) {
                updateState { it.copy(seriesSearchLoading = false, seriesSearchError = null) }
            }
            return
        }
        if (_state.value.seriesSearchItems.isEmpty() && !seriesSearchCatalogLoading) {
            ensureSeriesSearchCatalog()
        }
    }

    fun openLiveChannel(channel: LiveChannel) {
        // The parental check runs before the auth check, so a blocked channel is held for PIN
        // entry even without a session.
        if (interceptAdultCategory(
                section = HomeSection.Live,
                categoryId = channel.categoryId,
                contentLabel = channel.name,
                action = PendingParentalAction.OpenLiveChannel(channel.streamId)
            )
        ) return
        val auth = _state.value.auth ?: return
        val candidates = repository.buildLivePlaybackCandidates(auth, channel)
        // The first candidate is the primary URL and the rest become fallbacks. With no usable
        // candidate the method returns before any state, recents or saved stream id change.
        val streamUrl = candidates.firstOrNull().orEmpty()
        if (streamUrl.isBlank()) return
        Log.d("LatiinX-Playback", "openLiveChannel streamId=${channel.streamId} name=${channel.name} candidates=${candidates.size}")

        val recent = pushRecentChannels(_state.value.continueWatchingChannels, channel)
        repository.saveLastLiveStreamId(channel.streamId)
        val recommendations = buildLiveRecommendationsFallback(channel.streamId, channel.categoryId)
        // Only live recommendations apply to a channel, so the movie and series lookups are
        // emptied.
        recommendationLiveById = recommendations.byId
        recommendationMoviesById = emptyMap()
        recommendationSeriesById = emptyMap()
        updateState {
            it.copy(
                selectedChannel = channel,
                selectedChannelStreamUrl = streamUrl,
                selectedChannelStreamFallbackUrls = candidates.drop(1),
                selectedHomeSection = HomeSection.Live,
                liveContinueWatchingItems = recent,
                moreLikeThisHeading = recommendations.moreLikeThisHeading,
                moreLikeThisItems = recommendations.moreLikeThisItems,
                youMightEnjoyHeading = recommendations.youMightEnjoyHeading,
                youMightEnjoyItems = recommendations.youMightEnjoyItems,
                currentEpgProgram = null,
                nextEpgProgram = null,
                detailError = null,
                detailResumeStartSeconds = null
            )
        }
        // This runs after the state update, so the launcher publish follows the updated recents.
        publishLauncherRecommendations()
        loadLiveEpgForStream(channel.streamId)

    }

    companion object {
        /**
         * After 5 wrong PIN entries, parental input is locked for PARENTAL_LOCKOUT_MS, which is
         * 60000 ms or 60 s.
         */
        private const val MAX_PARENTAL_ATTEMPTS = 5
        /**
         * A resume prompt needs at least 15000 ms (15 s) of saved progress. The same 15 s
         * threshold applies when marking a series episode as watched.
         */
        private const val MIN_RESUME_PROMPT_MS = 15000L
        private const val MIN_SERIES_WATCH_MARK_MS = 15000L
        private const val PARENTAL_LOCKOUT_MS = 60000L
        private const val PARENTAL_ONBOARDING_CATEGORY_ID = "parental_onboarding"
        private const val PARENTAL_SETTINGS_CATEGORY_ID = "parental_settings"
        private const val TV_SCENE_LIVE = "live"
        private const val TV_SCENE_MOVIES = "movies"
        private const val TV_SCENE_SERIES = "series"
    }

}
