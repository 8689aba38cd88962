/*
 * Drives the whole app session from one Compose state object: it starts at bootstrap, moves
 * through access code and login to the home screen, loads live channels, movies and series, opens
 * players, and hides or gates content behind a parental PIN. Every screen change goes through
 * updateState, which replaces the AppUiState held in _state, while private fields keep session
 * caches, loading guards and actions that are waiting on a prompt. After login, showHome is the
 * central step: it seeds parental blocks, picks the starting categories and a preview channel,
 * then starts the movie and series loads. The open and category-select methods first pass
 * interceptAdultCategory, which may park the request as a PendingParentalAction that
 * submitParentalPin replays once the PIN is accepted. TMDB recommendations, EPG, catalog prefetch
 * and launcher publishing run in viewModelScope coroutines, and the metadata and TMDB coroutines
 * check afterwards that the screen still shows what they were started for.
 */
package com.tornetia.iptv.player.ui

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tornetia.iptv.player.BuildConfig
import com.tornetia.iptv.player.data.AppConfig
import com.tornetia.iptv.player.data.AppPreferences
import com.tornetia.iptv.player.data.BootstrapState
import com.tornetia.iptv.player.data.Category
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.LiveDecoderPreference
import com.tornetia.iptv.player.data.LivePlaybackSettings
import com.tornetia.iptv.player.data.LivePlayerEnginePreference
import com.tornetia.iptv.player.data.LiveStreamFormatPreference
import com.tornetia.iptv.player.data.PreparedData
import com.tornetia.iptv.player.data.RemotoRepository
import com.tornetia.iptv.player.data.SeriesEpisode
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.data.XtreamAuthResponse
import com.tornetia.iptv.player.data.fetchLiveEpg
import com.tornetia.iptv.player.data.fetchMovies
import com.tornetia.iptv.player.data.fetchSeries
import com.tornetia.iptv.player.data.fetchSeriesEpisodes
import com.tornetia.iptv.player.launcher.LauncherHomeItem
import com.tornetia.iptv.player.launcher.TvHomeRecommendationPublisher
import com.tornetia.iptv.player.logging.AppLog
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Holds the screen state and the per-session caches. logout() resets all of them and reloads the
 * parental data from the repository.
 *
 * Holds the UI state and session-scoped caches for live channels, movies and series. Parental
 * filtering is applied to every list before it reaches the state.
 *
 * AndroidViewModel holds the Application rather than an Activity, so it can outlive configuration
 * changes without keeping a destroyed screen alive.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Saved preferences, the parental PIN and blocked categories, playback progress and server
     * fetches are all reached through this single repository. It is built on the application
     * context, so it never holds an Activity.
     */
    private val repository = RemotoRepository(AppPreferences(application.applicationContext))
    /**
     * Receives the launcher home rows built by buildLauncherRecommendations. Its publish and clear
     * calls are always made from viewModelScope coroutines.
     */
    private val launcherPublisher = TvHomeRecommendationPublisher(application.applicationContext)

    /**
     * The first state is filled synchronously from saved preferences. Live playback settings, PIN
     * presence and blocked category ids are therefore in place before bootstrap's coroutine
     * reports anything.
     */
    private val _state: MutableState<AppUiState> = mutableStateOf(
        AppUiState(
            livePlaybackSettings = repository.loadLivePlaybackSettings(),
            parentalHasPin = repository.hasParentalPin(),
            parentalBlockedLiveCategoryIds = repository.getParentalBlockedLiveCategoryIds(),
            parentalBlockedMovieCategoryIds = repository.getParentalBlockedMovieCategoryIds(),
            parentalBlockedSeriesCategoryIds = repository.getParentalBlockedSeriesCategoryIds()
        )
    )
    /**
     * Episode lists keyed by series id. openSeries and playNextEpisodeFromPlayer store whatever
     * they fetch, even an empty list, while restoreSeriesEpisodePicker stores only non-empty
     * results. closePlayer reads this map to rebuild the picker without a request. It is cleared
     * by logout and by showHome when clearLists is true.
     */
    private val seriesEpisodesCache = mutableMapOf<String, List<SeriesEpisode>>()
    // Caché en memoria de películas.
    private var allMoviesCache: List<VodItem>? = null
    // Caché equivalente para series.
    private var allSeriesCache: List<SeriesItem>? = null
    // Metadatos TMDB indexados por id de contenido.
    private var allMoviesMetadataCache: Map<String, TmdbMedia> = emptyMap()
    /**
     * The two metadata caches cover the full catalogs, before parental filtering.
     * syncParentalVisibility and the two ensure*SearchCatalog methods cut them down to the visible
     * ids before they reach the state.
     */
    private var allSeriesMetadataCache: Map<String, TmdbMedia> = emptyMap()
    /**
     * Lookups from recommendation id to item, used by openPlayerRecommendation. Each writer sets
     * one map and empties the other two, so a tapped id resolves only against the list that is
     * currently shown. Ids carry a live:, movie: or series: prefix.
     */
    private var recommendationLiveById: Map<String, LiveChannel> = emptyMap()
    private var recommendationMoviesById: Map<String, VodItem> = emptyMap()
    private var recommendationSeriesById: Map<String, SeriesItem> = emptyMap()
    /**
     * In-flight guards for the catalog fetches. They stop a second fetch while one runs. They are
     * separate from movieSearchLoading and seriesSearchLoading in the state, which only drive the
     * spinner and can be switched off by a blank query while the fetch goes on.
     */
    private var movieSearchCatalogLoading: Boolean = false
    private var seriesSearchCatalogLoading: Boolean = false
    /**
     * First PIN typed in Create mode, kept until the Confirm step compares the second entry with
     * it. It is emptied whenever a prompt opens, a prompt is dismissed, or the two entries differ.
     */
    private var parentalSetupCandidatePin: String = ""
    /**
     * Set to 60 s after the fifth failed verification. It is reset to 0 on a correct PIN, a saved
     * PIN or logout. Zero means no lockout is active.
     */
    private var parentalBlockedUntilMs: Long = 0L
    /**
     * Counts wrong Verify entries in the current prompt. showParentalPinPrompt resets it, so the
     * budget of MAX_PARENTAL_ATTEMPTS counts per prompt, not per session.
     */
    private var parentalFailedAttempts: Int = 0
    /**
     * Set once the login setup offer has been accepted, skipped or dismissed, or a PIN has been
     * saved. showHome shows the offer only while there is no PIN and this flag is false. showHome
     * with clearLists and logout clear it.
     */
    private var parentalSetupPromptSkippedInSession: Boolean = false
    /**
     * Makes checkForAppUpdate run at most once per session; only logout sets it back to false.
     */
    private var updateCheckedInSession: Boolean = false
    /**
     * Request blocked by the PIN prompt. applyPendingParentalAction replays it after a successful
     * Create/Confirm or Verify. It is dropped on dismissal, lockout, showHome or logout, and
     * replaced by the next prompt.
     */
    private var pendingParentalAction: PendingParentalAction? = null
    /**
     * Playback waiting for the user to answer the resume prompt. Both playback openers clear it,
     * as do the prompt answers, closePlayer and logout.
     */
    private var pendingResumeAction: PendingResumeAction? = null
    /**
     * Normalized (type, id) pair from a launcher tap. It waits here until auth and prepared data
     * exist; showHome and openLauncherRecommendation both try to consume it.
     */
    private var pendingLauncherTarget: Pair<String, String>? = null

    /**
     * Read-only view for the UI. Every change is a whole new AppUiState assigned through
     * updateState, which Compose observes.
     */
    val state: State<AppUiState> = _state

    // Runs after every property is initialized, since the launch may start immediately.
    init {
        bootstrap()
    }

    /**
     * Asks the repository which entry point applies and routes to the code screen, the login
     * screen or straight to home. It is public, so it can be called again after a failure leaves
     * an error message.
     */
    fun bootstrap() {
        viewModelScope.launch {
            // The busy flag goes up and any earlier message is cleared before the repository call
            // suspends.
            updateState { it.copy(isBusy = true, message = null) }
            // runCatching also catches coroutine cancellation. That is why onFailure filters out
            // CancellationException before treating the throwable as an error.
            runCatching { repository.bootstrap() }
                .onSuccess { next ->
                    when (next) {
                        is BootstrapState.NeedCode -> updateState {
                            // Only bootstrapConfig is set here. submitCode needs it and returns
                            // silently without it.
                            it.copy(
                                isBusy = false,
                                screen = ScreenState.EnterCode,
                                bootstrapConfig = next.bootstrapConfig
                            )
                        }

                        is BootstrapState.NeedLogin -> updateState {
                            // Both configs get the same value, so submitLogin can run without an
                            // access code step.
                            it.copy(
                                isBusy = false,
                                screen = ScreenState.Login,
                                bootstrapConfig = next.config,
                                config = next.config
                            )
                        }

                        is BootstrapState.Ready -> {
                            // A stored session goes straight to home. clearLists = true resets the
                            // per-session caches, as after a fresh login.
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
                        // A cancelled bootstrap is only logged; no error message is shown for it.
                        AppLog.i("LatiinX-App", "bootstrap cancelado por ciclo de vida")
                        return@onFailure
                    }
                    // Any other failure clears the busy flag and shows the exception message, or a
                    // fixed fallback text when it has none.
                    AppLog.e("LatiinX-App", "bootstrap failed: ${throwable.message}", throwable)
                    updateState {
                        it.copy(isBusy = false, message = throwable.message ?: "Error al iniciar la app")
                    }
                }

        }
    }

    /**
     * Sends a typed access code to the repository. It returns without any message when no
     * bootstrap config exists yet. A blank code shows a hint instead, and the code is trimmed
     * before use.
     */
    fun submitCode(code: String) {
        val bootstrapConfig = _state.value.bootstrapConfig ?: return
        if (code.isBlank()) {
            updateState { it.copy(message = "Ingresa un codigo valido") }
            return
        }

        viewModelScope.launch {
            updateState { it.copy(isBusy = true, message = null) }
            // applyAccessCode receives the bootstrap config read before the coroutine started, not
            // the value at resume time.
            val config = repository.applyAccessCode(bootstrapConfig, code.trim())
            // A null result means the code was rejected. The screen stays on EnterCode and the
            // previous bootstrap config is kept.
            if (config == null) {
                updateState { it.copy(isBusy = false, message = "Codigo invalido") }
            } else {
                // An accepted code moves to login and replaces both configs with the one the
                // repository returned.
                updateState {
                    it.copy(
                        isBusy = false,
                        screen = ScreenState.Login,
                        bootstrapConfig = config,
                        config = config
                    )
                }
            }
        }
    }

    /**
     * Logs in with the stored config. Username and password are only checked for blank and are
     * passed on as typed, without trimming.
     */
    fun submitLogin(username: String, password: String) {
        // This reads state.config, which a NeedLogin bootstrap, an accepted code or an earlier
        // session has set.
        val config = _state.value.config
        if (config == null) {
            updateState { it.copy(message = "No hay configuracion disponible") }
            return
        }
        if (username.isBlank() || password.isBlank()) {
            updateState { it.copy(message = "Ingresa usuario y clave") }
            return
        }

        viewModelScope.launch {
            updateState { it.copy(isBusy = true, message = null) }
            // A null auth means the login failed; the screen stays on login with a message.
            val auth = repository.login(config, username, password)
            if (auth == null) {
                updateState { it.copy(isBusy = false, message = "No se pudo iniciar sesion") }
                return@launch
            }

            // prepareData runs only after a successful login. The busy flag stays up until
            // showHome lowers it in its state update.
            val prepared = repository.prepareData(config, auth)
            showHome(
                config = config,
                auth = auth,
                preparedData = prepared,
                clearLists = true
            )

        }
    }

    /**
     * Switches the home tab and loads its data lazily. Movies and Series call
     * loadMovies/loadSeries only while the list is still empty, then make sure the search catalog
     * is loaded or loading. Platforms does both kinds, and Live rebuilds the visible channels from
     * prepared data.
     */
    fun selectHomeSection(section: HomeSection) {
        updateState { it.copy(homeSection = section, message = null) }
        when (section) {
            HomeSection.Live -> refreshVisibleChannels()
            HomeSection.Movies -> {
                // ensureMovieSearchCatalog returns without fetching when the catalog is already
                // cached, so calling it on every visit triggers at most one load.
                if (_state.value.movies.isEmpty()) loadMovies()
                ensureMovieSearchCatalog()
            }

            HomeSection.Series -> {
                if (_state.value.series.isEmpty()) loadSeries()
                ensureSeriesSearchCatalog()
            }

            HomeSection.Platforms -> {
                if (_state.value.movies.isEmpty()) loadMovies()
                if (_state.value.series.isEmpty()) loadSeries()
                ensureMovieSearchCatalog()
                ensureSeriesSearchCatalog()
            }

            else -> Unit
        }
    }

    /**
     * Category selections first go through the parental gate. When the gate returns true, a PIN
     * prompt or a lockout message is showing, and the SelectCategory action is replayed by
     * applyPendingParentalAction once the PIN passes. No category name is given here, so only the
     * effective blocked ids decide.
     */
    fun selectLiveCategory(categoryId: String) {
        if (interceptAdultCategory(
                section = HomeSection.Live,
                categoryId = categoryId,
                action = PendingParentalAction.SelectCategory(HomeSection.Live, categoryId)
            )
        ) return
        applyLiveCategorySelection(categoryId)
    }

    /**
     * Same gate as selectLiveCategory; a selection that passes reloads the movie list for the new
     * category.
     */
    fun selectMovieCategory(categoryId: String) {
        if (interceptAdultCategory(
                section = HomeSection.Movies,
                categoryId = categoryId,
                action = PendingParentalAction.SelectCategory(HomeSection.Movies, categoryId)
            )
        ) return
        applyMovieCategorySelection(categoryId)
    }

    /**
     * Same gate as selectLiveCategory; a selection that passes reloads the series list for the new
     * category.
     */
    fun selectSeriesCategory(categoryId: String) {
        if (interceptAdultCategory(
                section = HomeSection.Series,
                categoryId = categoryId,
                action = PendingParentalAction.SelectCategory(HomeSection.Series, categoryId)
            )
        ) return
        applySeriesCategorySelection(categoryId)
    }

    /**
     * Stores the search text. A blank query switches the spinner off without stopping a running
     * fetch. A non-blank query with no search items and no fetch in flight starts the catalog
     * load.
     */
    fun updateMovieQuery(query: String) {
        updateState { it.copy(movieQuery = query) }
        if (query.isBlank()) {
            if (_state.value.movieSearchLoading) {
                updateState { it.copy(movieSearchLoading = false) }
            }
            return
        }
        if (_state.value.movieSearchItems.isEmpty() && !movieSearchCatalogLoading) {
            ensureMovieSearchCatalog()
        }
    }

    /**
     * Live search only stores the text; no data is loaded for it.
     */
    fun updateLiveQuery(query: String) {
        updateState { it.copy(liveQuery = query) }
    }

    /**
     * Each of these four setters changes one field and hands over to persistLivePlaybackSettings,
     * which saves the result and rebuilds the home preview URL.
     */
    fun updateLiveStreamFormatPreference(preference: LiveStreamFormatPreference) {
        persistLivePlaybackSettings { it.copy(streamFormat = preference) }
    }

    fun updateLivePlayerEnginePreference(preference: LivePlayerEnginePreference) {
        persistLivePlaybackSettings { it.copy(engine = preference) }
    }

    fun updateLiveDecoderPreference(preference: LiveDecoderPreference) {
        persistLivePlaybackSettings { it.copy(decoder = preference) }
    }

    /**
     * The stored limit is the settings' normalizedBufferSizeLimit, so the saved value can differ
     * from the one passed in.
     */
    fun updateLiveBufferSizeLimit(limit: Int) {
        persistLivePlaybackSettings { it.copy(bufferSizeLimit = limit) }
    }

    /**
     * Same flow as updateMovieQuery, using the series flags and catalog.
     */
    fun updateSeriesQuery(query: String) {
        updateState { it.copy(seriesQuery = query) }
        if (query.isBlank()) {
            if (_state.value.seriesSearchLoading) {
                updateState { it.copy(seriesSearchLoading = false) }
            }
            return
        }
        if (_state.value.seriesSearchItems.isEmpty() && !seriesSearchCatalogLoading) {
            ensureSeriesSearchCatalog()
        }
    }

    /**
     * Opens a live channel in the player. The gate receives the channel name as categoryName, so a
     * channel whose name holds an adult marker is gated even in an unblocked category. The first
     * playback candidate becomes the URL, and the full candidate list is passed along with it.
     */
    fun openLiveChannel(channel: LiveChannel) {
        if (interceptAdultCategory(
                section = HomeSection.Live,
                categoryId = channel.categoryId,
                categoryName = channel.name,
                action = PendingParentalAction.OpenLiveChannel(channel.streamId)
            )
        ) return
        // Without a session nothing opens. This check comes after the gate, so a PIN prompt can
        // still appear.
        val auth = _state.value.auth ?: return
        val candidates = repository.buildLivePlaybackCandidates(auth, channel)
        // An empty candidate list gives a blank URL, and the call ends without changing the
        // screen.
        val streamUrl = candidates.firstOrNull().orEmpty()
        if (streamUrl.isBlank()) return
        Log.d("LatiinX-Playback", "openLiveChannel streamId=${channel.streamId} name=${channel.name} candidates=${candidates.size}")

        // The channel moves to the front of the recent list, which is deduplicated by stream id
        // and capped at 20.
        val recent = pushRecentChannels(_state.value.continueWatchingChannels, channel)
        // showHome reads this id back to choose the preview channel of a later session.
        repository.saveLastLiveStreamId(channel.streamId)
        // Live recommendations are ranked around this channel's category. The lookup map is stored
        // so a tapped recommendation can be resolved.
        val recommendations = buildLiveRecommendationsFallback(channel.streamId, channel.categoryId)
        recommendationLiveById = recommendations.byId
        recommendationMoviesById = emptyMap()
        recommendationSeriesById = emptyMap()
        updateState {
            it.copy(
                screen = ScreenState.Player(
                    title = channel.name,
                    url = streamUrl,
                    isLive = true,
                    streamId = channel.streamId,
                    liveCandidateUrls = candidates
                ),
                homeSection = HomeSection.Live,
                continueWatchingChannels = recent,
                playerRecommendations = recommendations.recommendations
            )
        }
        // The launcher rows include recent channels, so they are rebuilt after the recent list
        // changed.
        publishLauncherRecommendations()
        // Fetches the channel's EPG unless a non-empty one is already cached.
        loadLiveEpgForStream(channel.streamId)

    }

    /**
     * Opens a movie after the parental gate. It either starts from the beginning or goes through a
     * resume prompt when enough progress was saved.
     */
    fun openMovie(movie: VodItem) {
        if (interceptAdultCategory(
                section = HomeSection.Movies,
                categoryId = movie.categoryId,
                categoryName = movie.name,
                action = PendingParentalAction.OpenMovie(movie.streamId)
            )
        ) {
            return
        }
        val savedPositionMs = repository.loadMoviePlaybackPositionMs(movie.streamId)
        // Offer to resume only once at least 15 s of progress was saved
        if (savedPositionMs >= MIN_RESUME_PROMPT_MS) {
            // The whole movie is kept so continue or restart can open it without looking it up
            // again. The prompt itself only carries the title and position for display.
            pendingResumeAction = PendingResumeAction.Movie(movie = movie)
            updateState {
                it.copy(playbackResumePrompt = PlaybackResumePrompt(movie.name, savedPositionMs))
            }
        } else {
            // Below the threshold, playback starts from zero; for example, a saved 12000 ms is
            // ignored.
            openMoviePlayback(movie, startPositionMs = 0L)
        }
    }

    /**
     * Answers the resume prompt with continue. The start position is read again from the
     * repository, not taken from the prompt, and clamped to zero or more. With no pending action,
     * the prompt is simply hidden.
     */
    fun continuePlaybackFromPrompt() {
        val action = pendingResumeAction ?: run {
            updateState { it.copy(playbackResumePrompt = null) }
            return
        }
        pendingResumeAction = null
        updateState { it.copy(playbackResumePrompt = null) }
        when (action) {
            is PendingResumeAction.Movie -> {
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

    /**
     * Answers the resume prompt with start over. The saved progress is overwritten with position 0
     * and completed = true, and then playback opens at zero.
     */
    fun restartPlaybackFromPrompt() {
        val action = pendingResumeAction ?: run {
            updateState { it.copy(playbackResumePrompt = null) }
            return
        }
        pendingResumeAction = null
        updateState { it.copy(playbackResumePrompt = null) }
        when (action) {
            is PendingResumeAction.Movie -> {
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

    /**
     * Closes the resume prompt without opening anything.
     */
    fun dismissPlaybackResumePrompt() {
        pendingResumeAction = null
        updateState { it.copy(playbackResumePrompt = null) }
    }

    /**
     * Loads the episode list and shows the picker. An empty result leaves the picker id null but
     * sets the title and an empty list. Otherwise the picker gets the episodes and the last
     * watched episode id, with a blank id turned into null.
     */
    fun openSeries(series: SeriesItem) {
        if (interceptAdultCategory(
                section = HomeSection.Series,
                categoryId = series.categoryId,
                categoryName = series.name,
                action = PendingParentalAction.OpenSeries(series.seriesId)
            )
        ) {
            return
        }
        val auth = state.value.auth ?: return
        viewModelScope.launch {
            updateState { it.copy(isBusy = true) }
            // The fetched list is cached even when empty, so an empty answer is not requested
            // again until the cache is cleared.
            val episodes = seriesEpisodesCache[series.seriesId]
                ?: repository.fetchSeriesEpisodes(series.seriesId, auth).also {
                    seriesEpisodesCache[series.seriesId] = it
                }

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
                    episodePickerLastEpisodeId = repository.loadLastSeriesEpisodeId(series.seriesId).ifBlank { null }
                )
            }
        }
    }

    /**
     * episodePickerLastEpisodeId is left as it is; the next picker opening sets it again.
     */
    fun closeSeriesEpisodePicker() {
        updateState {
            it.copy(
                episodePickerSeriesId = null,
                episodePickerSeriesTitle = null,
                episodePickerEpisodes = emptyList()
            )
        }
    }

    /**
     * Plays an episode chosen in the picker. Both the picker id and the episode must still be
     * present. The series object comes from the current series list, or a minimal one is built
     * from the picker title.
     */
    fun playSeriesEpisodeFromPicker(episodeId: String) {
        val seriesId = state.value.episodePickerSeriesId ?: return
        val orderedEpisodes = state.value.episodePickerEpisodes
        if (orderedEpisodes.isEmpty()) return
        val selectedEpisode = orderedEpisodes.firstOrNull { it.episodeId == episodeId } ?: return

        // The built SeriesItem has a blank category and cover; only its id and name are used on
        // the way to the player.
        val series = state.value.series.firstOrNull { it.seriesId == seriesId }
            ?: SeriesItem(
                seriesId = seriesId,
                name = state.value.episodePickerSeriesTitle.orEmpty().ifBlank { "Serie" },
                categoryId = "",
                cover = ""
            )
        // Must run before openSeriesEpisode. It records the choice as the last episode and clears
        // later saved positions when the user steps back.
        normalizeSeriesForwardProgressOnEpisodeSelection(
            seriesId = seriesId,
            selectedEpisodeId = selectedEpisode.episodeId,
            orderedEpisodes = orderedEpisodes
        )

        // openSeriesEpisode gets markBusyFalse = true, so the flag raised here comes down when
        // either the resume prompt or the player is shown.
        updateState { it.copy(isBusy = true) }

        openSeriesEpisode(
            series = series,
            episode = selectedEpisode,
            orderedEpisodes = orderedEpisodes,
            markBusyFalse = true,
            allowResumePrompt = true
        )
    }

    /**
     * Leaves the player for home and chooses the tab that matches what was playing. After series
     * playback it also reopens the episode picker. pendingTvScene records the kind of content, and
     * consumePendingTvScene clears it.
     */
    fun closePlayer() {
        val player = state.value.screen as? ScreenState.Player
        // Series playback needs both ids. A player with only a series id still counts as series
        // content below, but it does not reopen the picker.
        val isSeriesPlayback = player?.seriesId.orEmpty().isNotBlank() && player?.episodeId.orEmpty().isNotBlank()
        // Checked in this order: live first, then a movie id, then a series id. A non-player
        // screen, such as a trailer, gives null and keeps the current tab.
        val playerContent = when {
            player?.isLive == true -> TV_SCENE_LIVE
            player?.movieStreamId.orEmpty().isNotBlank() -> TV_SCENE_MOVIES
            player?.seriesId.orEmpty().isNotBlank() -> TV_SCENE_SERIES
            else -> null
        }
        val preferredSection = when (playerContent) {
            TV_SCENE_LIVE -> HomeSection.Live
            TV_SCENE_MOVIES -> HomeSection.Movies
            TV_SCENE_SERIES -> HomeSection.Series
            else -> state.value.homeSection
        }
        val currentEpisodeId = player?.episodeId.orEmpty()
        val seriesId = if (isSeriesPlayback) player?.seriesId.orEmpty() else ""
        val orderedEpisodes = if (seriesId.isNotBlank()) {
            seriesEpisodesCache[seriesId].orEmpty()
        } else {
            emptyList()
        }
        // Series player titles are built as series name, bullet, episode label, so the part before
        // the bullet is the series name. For example, 'Name • T1E3' gives 'Name'.
        val fallbackSeriesTitle = player?.title?.substringBefore("•")?.trim().orEmpty().ifBlank { "Serie" }
        val closingSeriesTitle = if (seriesId.isNotBlank()) {
            resolveSeriesById(seriesId)?.name?.takeIf { it.isNotBlank() } ?: fallbackSeriesTitle
        } else {
            ""
        }
        // The saved last episode wins, then the episode that was playing, else null.
        val persistedEpisodeId = if (seriesId.isNotBlank()) {
            repository.loadLastSeriesEpisodeId(seriesId).ifBlank { currentEpisodeId }.ifBlank { null }
        } else {
            null
        }
        // Recommendations belong to the player, so their lookups and any pending resume are
        // dropped on exit.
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
                episodePickerLastEpisodeId = persistedEpisodeId,
                pendingTvScene = playerContent
            )
        }

        // With no cached episodes, the picker is restored later by a fetch. That fetch only
        // applies if the user is still on the Series tab of home.
        if (isSeriesPlayback && orderedEpisodes.isEmpty() && seriesId.isNotBlank()) {
            restoreSeriesEpisodePicker(
                seriesId = seriesId,
                fallbackTitle = closingSeriesTitle,
                fallbackPlayerEpisodeId = persistedEpisodeId
            )
        }
    }

    /**
     * Saves progress reported by the player for movies and episodes. Live playback and non-player
     * screens are ignored, and negative values are clamped to zero.
     */
    fun updatePlayerVodProgress(positionMs: Long, durationMs: Long, completed: Boolean) {
        val player = state.value.screen as? ScreenState.Player ?: return
        if (player.isLive) return

        val safePositionMs = positionMs.coerceAtLeast(0L)
        val safeDurationMs = durationMs.coerceAtLeast(0L)
        // A movie id takes precedence. Series players are built with a blank movie id, so they
        // fall through to the branch below.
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
            // The episode becomes the series' last watched one only once it is completed or past
            // 15 s. For example, a 9000 ms position is saved but does not move that mark.
            if (completed || safePositionMs >= MIN_SERIES_WATCH_MARK_MS) {
                repository.saveLastSeriesEpisodeId(player.seriesId, player.episodeId)
            }
        }
    }

    /**
     * Shows a trailer in a web player. The trailer name is used as the title, else the given
     * fallback, and the URL goes through toWebPlaybackUrl.
     */
    fun openTrailer(trailer: TmdbTrailer, fallbackTitle: String?) {
        updateState {
            it.copy(
                screen = ScreenState.Trailer(
                    title = trailer.name.ifBlank { fallbackTitle.orEmpty() },
                    url = toWebPlaybackUrl(trailer.youtubeWatchUrl())
                )
            )
        }
    }

    /**
     * Handles the player's source-down request. The sourceDown value of the config, else of the
     * bootstrap config, is only logged. For live playback the recommendations are rebuilt around
     * the current channel's category; for anything else they are cleared.
     */
    fun openSourceDownFallbackFromPlayer() {
        val apiKeySourceDown = state.value.config?.apiKey?.sourceDown
            ?.trim()
            .orEmpty()
            .ifBlank { state.value.bootstrapConfig?.apiKey?.sourceDown?.trim().orEmpty() }
        val playerBeforeFallback = state.value.screen as? ScreenState.Player
        if (playerBeforeFallback?.isLive == true) {
            // The live player state is built without a category, so the channel is looked up in
            // the loaded lists to find one.
            val liveCategoryIdForFallback = resolveLiveChannelByStreamId(playerBeforeFallback.streamId)?.categoryId.orEmpty()
            val fallback = buildLiveRecommendationsFallback(
                currentStreamId = playerBeforeFallback.streamId,
                currentCategoryId = liveCategoryIdForFallback
            )
            recommendationLiveById = fallback.byId
            recommendationMoviesById = emptyMap()
            recommendationSeriesById = emptyMap()
            AppLog.w(
                "LatiinX-Playback",
                "source_down live fallback recommendations streamId=${playerBeforeFallback.streamId} size=${fallback.recommendations.size} url=$apiKeySourceDown"
            )
            updateState {
                it.copy(playerRecommendations = fallback.recommendations)
            }
            return
        }
        if (apiKeySourceDown.isBlank()) {
            AppLog.w("LatiinX-Playback", "source_down requested and URL is empty")
        } else {
            AppLog.w("LatiinX-Playback", "source_down requested url=$apiKeySourceDown")
        }
        updateState {
            it.copy(playerRecommendations = emptyList())
        }
    }

    /**
     * Forces a new EPG fetch for the live channel in the player, even when one is cached.
     */
    fun refreshPlayerEpg() {
        val player = state.value.screen as? ScreenState.Player ?: return
        if (!player.isLive || player.streamId.isBlank()) return
        loadLiveEpgForStream(player.streamId, force = true)
    }

    /**
     * Home-screen EPG request. It is skipped when a non-empty EPG for the stream is already
     * cached.
     */
    fun requestHomeLiveEpg(streamId: String) {
        if (streamId.isBlank()) return
        loadLiveEpgForStream(streamId)
    }

    /**
     * Sets the home preview to the channel's first playback candidate. Without a session, a stream
     * id or a candidate, the preview stays unchanged.
     */
    fun previewHomeLiveChannel(channel: LiveChannel) {
        val auth = state.value.auth ?: return
        if (channel.streamId.isBlank()) return

        val previewUrl = repository.buildLivePlaybackCandidates(auth, channel).firstOrNull().orEmpty()
        if (previewUrl.isBlank()) return

        updateState { it.copy(homePreviewChannel = channel, homePreviewUrl = previewUrl) }
    }

    /**
     * Used when there is no next episode. The screen becomes an empty Player, and message is set
     * to an empty string rather than null.
     */
    private fun playNextEpisodeEndUpdate(): AppUiState.() -> AppUiState {
        return {
            copy(
                screen = ScreenState.Player("", ""),
                message = ""
            )
        }
    }

    /**
     * Starts the episode after the current one. The list comes from the cache or a fetch. If the
     * current episode is missing from it or is the last one, the end update runs instead. The next
     * episode opens at zero, without a resume prompt and without touching the busy flag.
     */
    fun playNextEpisodeFromPlayer() {
        val currentState = state.value
        val player = currentState.screen as? ScreenState.Player ?: return
        if (player.seriesId.isBlank() || player.episodeId.isBlank()) return
        val auth = currentState.auth ?: return
        viewModelScope.launch {
            val episodes = seriesEpisodesCache[player.seriesId]
                ?: repository.fetchSeriesEpisodes(player.seriesId, auth).also { fetched ->
                    seriesEpisodesCache[player.seriesId] = fetched
                }
            if (episodes.isEmpty()) return@launch
            val currentIndex = episodes.indexOfFirst { it.episodeId == player.episodeId }
            val nextEpisode = if (currentIndex >= 0) episodes.getOrNull(currentIndex + 1) else null
            if (nextEpisode == null) {
                updateState(playNextEpisodeEndUpdate())
                return@launch
            }
            // Falls back to a SeriesItem named after the part of the player title before the
            // bullet, or the whole title when it has none.
            val currentSeries = state.value.series.firstOrNull { it.seriesId == player.seriesId }
                ?: SeriesItem(
                    seriesId = player.seriesId,
                    name = player.title.substringBefore("•", player.title).trim().ifBlank { "Serie" },
                    categoryId = "",
                    cover = ""
                )
            openSeriesEpisode(
                series = currentSeries,
                episode = nextEpisode,
                orderedEpisodes = episodes,
                markBusyFalse = false,
                allowResumePrompt = false
            )
        }
    }

    /**
     * Resolves a tapped recommendation. The prefixes keep the keys of the three maps apart.
     * Opening goes through the normal open methods, so the parental gate applies again. An unknown
     * id does nothing.
     */
    fun openPlayerRecommendation(recommendationId: String) {
        recommendationLiveById[recommendationId]?.let {
            openLiveChannel(it)
            return
        }
        recommendationMoviesById[recommendationId]?.let {
            openMovie(it)
            return
        }
        recommendationSeriesById[recommendationId]?.let {
            openSeries(it)
        }
    }

    /**
     * Ends the session: the repository logs out, and every session cache, guard and pending action
     * is reset. The launcher rows are cleared and the state returns to login. config and
     * bootstrapConfig are not part of the copy, so they stay and submitLogin can run at once. The
     * parental data is read again from the repository.
     */
    fun logout() {
        repository.logout()
        recommendationLiveById = emptyMap()
        recommendationMoviesById = emptyMap()
        recommendationSeriesById = emptyMap()
        seriesEpisodesCache.clear()
        allMoviesCache = null
        allSeriesCache = null
        allMoviesMetadataCache = emptyMap()
        allSeriesMetadataCache = emptyMap()
        movieSearchCatalogLoading = false
        seriesSearchCatalogLoading = false
        pendingLauncherTarget = null
        // Lets the next showHome check for an app update again.
        updateCheckedInSession = false
        pendingParentalAction = null
        pendingResumeAction = null
        parentalSetupCandidatePin = ""
        parentalFailedAttempts = 0
        parentalBlockedUntilMs = 0L
        parentalSetupPromptSkippedInSession = false
        // Clearing is launched, so it finishes after this method returns.
        viewModelScope.launch { launcherPublisher.clear() }
        updateState {
            it.copy(
                screen = ScreenState.Login,
                auth = null,
                message = null,
                preparedData = null,
                visibleChannels = emptyList(),
                movies = emptyList(),
                series = emptyList(),
                movieMetadata = emptyMap(),
                movieSearchLoading = false,
                seriesSearchLoading = false,
                liveQuery = "",
                movieQuery = "",
                seriesQuery = "",
                movieSearchItems = emptyList(),
                seriesSearchItems = emptyList(),
                episodePickerEpisodes = emptyList(),
                playerRecommendations = emptyList(),
                playbackResumePrompt = null,
                seriesMetadata = emptyMap(),
                updatePrompt = null,
                pendingTvScene = null,
                parentalHasPin = repository.hasParentalPin(),
                parentalUnlocked = false,
                parentalPrompt = null,
                parentalManagerVisible = false,
                parentalSetupPromptVisible = false,
                parentalManagerSection = HomeSection.Live,
                parentalBlockedLiveCategoryIds = repository.getParentalBlockedLiveCategoryIds(),
                parentalBlockedMovieCategoryIds = repository.getParentalBlockedMovieCategoryIds(),
                parentalBlockedSeriesCategoryIds = repository.getParentalBlockedSeriesCategoryIds()
            )
        }
    }

    fun clearMessage() {
        updateState(clearMessageUpdate())
    }

    /**
     * Accepts the setup offer shown after login. It opens a Create prompt under the onboarding id,
     * whose pending OpenManager opens the manager once the PIN is confirmed. OpenManager is not a
     * content action, so saving the PIN here does not unlock the session.
     */
    fun startParentalSetupFromLoginPrompt() {
        parentalSetupPromptSkippedInSession = true
        showParentalPinPrompt(
            hasPin = false,
            mode = ParentalPromptMode.Create,
            section = HomeSection.Movies,
            categoryId = PARENTAL_ONBOARDING_CATEGORY_ID,
            categoryName = "Control parental",
            description = "Configura un PIN de 4 dígitos para proteger categorías sensibles.",
            pendingAction = PendingParentalAction.OpenManager
        )
    }

    /**
     * Hides the setup offer and keeps it hidden for the rest of the session.
     */
    fun skipParentalSetupAtLogin() {
        parentalSetupPromptSkippedInSession = true
        updateState(skipParentalSetupAtLoginUpdate())
    }

    /**
     * Opens the parental manager directly when a PIN exists and the session is unlocked. Otherwise
     * it asks for the PIN, or asks to create one when none exists, and opens the manager
     * afterwards.
     */
    fun openParentalControl() {
        val hasPin = repository.hasParentalPin()
        if (hasPin && state.value.parentalUnlocked) {
            showParentalManager(HomeSection.Live)
            return
        }
        showParentalPinPrompt(
            hasPin = hasPin,
            mode = if (hasPin) ParentalPromptMode.Verify else ParentalPromptMode.Create,
            section = HomeSection.Movies,
            categoryId = PARENTAL_SETTINGS_CATEGORY_ID,
            categoryName = "Control parental",
            description = if (hasPin) "Ingresa tu PIN para administrar categorías protegidas." else "Configura un PIN de 4 dígitos para activar el control parental.",
            pendingAction = PendingParentalAction.OpenManager
        )
    }

    /**
     * Every PIN prompt opens through here. Each one therefore starts with a fresh attempt count
     * and no candidate PIN, and replaces any earlier pending action.
     */
    private fun showParentalPinPrompt(
        hasPin: Boolean,
        mode: ParentalPromptMode,
        section: HomeSection,
        categoryId: String,
        categoryName: String,
        description: String,
        pendingAction: PendingParentalAction
    ) {
        pendingParentalAction = pendingAction
        parentalSetupCandidatePin = ""
        parentalFailedAttempts = 0
        updateState(showParentalPinPromptUpdate(hasPin, mode, section, categoryId, categoryName, description))
    }

    fun dismissParentalManager() {
        updateState(dismissParentalManagerUpdate())
    }

    fun selectParentalManagerSection(section: HomeSection) {
        updateState(selectParentalManagerSectionUpdate(section))
    }

    /**
     * Blocks or unblocks one category. The id is trimmed, and blank ids and the all, fav and
     * mostviewed ids are ignored. The new set is saved before the state takes it, then
     * syncParentalVisibility reads the ids back and refilters. Platforms changes nothing but still
     * syncs.
     */
    fun setParentalCategoryBlocked(section: HomeSection, categoryId: String, blocked: Boolean) {
        val normalized = categoryId.trim()
        if (normalized.isBlank() ||
            normalized.equals("all", ignoreCase = true) ||
            normalized.equals("fav", ignoreCase = true) ||
            normalized.equals("mostviewed", ignoreCase = true)
        ) return
        when (section) {
            HomeSection.Live -> {
                val next = state.value.parentalBlockedLiveCategoryIds.toMutableSet()
                if (blocked) next.add(normalized) else next.remove(normalized)
                repository.saveParentalBlockedLiveCategoryIds(next)
                updateState(liveCategoryBlockedUpdate(next))
            }
            HomeSection.Movies -> {
                val next = state.value.parentalBlockedMovieCategoryIds.toMutableSet()
                if (blocked) next.add(normalized) else next.remove(normalized)
                repository.saveParentalBlockedMovieCategoryIds(next)
                updateState(movieCategoryBlockedUpdate(next))
            }
            HomeSection.Series -> {
                val next = state.value.parentalBlockedSeriesCategoryIds.toMutableSet()
                if (blocked) next.add(normalized) else next.remove(normalized)
                repository.saveParentalBlockedSeriesCategoryIds(next)
                updateState(seriesCategoryBlockedUpdate(next))
            }
            else -> Unit
        }
        syncParentalVisibility()
    }

    /**
     * Relocks the session and hides blocked content again.
     */
    fun lockParentalSession() {
        updateState(lockParentalSessionUpdate())
        syncParentalVisibility()
    }

    /**
     * Closes a PIN prompt and drops the request behind it. Closing the onboarding prompt counts as
     * skipping the setup offer. A running lockout is kept.
     */
    fun dismissParentalPrompt() {
        val prompt = state.value.parentalPrompt
        if (prompt?.categoryId == PARENTAL_ONBOARDING_CATEGORY_ID) {
            parentalSetupPromptSkippedInSession = true
        }
        pendingParentalAction = null
        parentalSetupCandidatePin = ""
        parentalFailedAttempts = 0
        updateState(dismissParentalPromptUpdate())
    }

    /**
     * Handles a PIN entry in three modes. Only digits count, and only the first four: '12a34'
     * becomes '1234', while '12 3' becomes '123' and is rejected. Create stores the entry and asks
     * for confirmation. Confirm saves the PIN when both entries match, or restarts Create. Verify
     * unlocks on a match and counts failures up to a one-minute lockout.
     */
    fun submitParentalPin(pin: String) {
        val prompt = state.value.parentalPrompt ?: return
        val normalized = pin.filter { it.isDigit() }.take(4)
        if (normalized.length != 4) {
            updateParentalPrompt(prompt.copy(errorMessage = "El PIN debe tener 4 dígitos."))
            return
        }

        when (prompt.mode) {
            ParentalPromptMode.Create -> {
                parentalSetupCandidatePin = normalized
                updateParentalPrompt(
                    prompt.copy(
                        mode = ParentalPromptMode.Confirm,
                        description = "Confirma el PIN para proteger contenido +18.",
                        errorMessage = null
                    )
                )
            }
            // A mismatch drops the first entry, so both must be typed again.
            ParentalPromptMode.Confirm -> {
                if (normalized != parentalSetupCandidatePin) {
                    parentalSetupCandidatePin = ""
                    updateParentalPrompt(
                        prompt.copy(
                            mode = ParentalPromptMode.Create,
                            description = "Crea un PIN de 4 dígitos para desbloquear secciones +18.",
                            errorMessage = "Los PIN no coinciden. Intenta de nuevo."
                        )
                    )
                    return
                }
                repository.saveParentalPin(normalized)
                parentalSetupCandidatePin = ""
                parentalFailedAttempts = 0
                parentalBlockedUntilMs = 0L
                parentalSetupPromptSkippedInSession = true
                // Only content requests unlock the session on a new PIN; opening the manager does
                // not.
                val unlockForContent = pendingParentalAction is PendingParentalAction.SelectCategory
                        || pendingParentalAction is PendingParentalAction.OpenLiveChannel
                        || pendingParentalAction is PendingParentalAction.OpenMovie
                        || pendingParentalAction is PendingParentalAction.OpenSeries
                // The unlock must be in the state before the replay, or the replayed open would
                // hit the gate again. syncParentalVisibility then refilters with the new state.
                updateState(submitParentalPinUpdate(unlockForContent))
                applyPendingParentalAction()
                syncParentalVisibility()
            }
            ParentalPromptMode.Verify -> {
                if (!repository.verifyParentalPin(normalized)) {
                    parentalFailedAttempts += 1
                    // remaining is 5 minus the failures: after three wrong entries it is 2, and
                    // the fifth wrong entry reaches 0.
                    val remaining = (MAX_PARENTAL_ATTEMPTS - parentalFailedAttempts).coerceAtLeast(0)
                    if (remaining <= 0) {
                        // Out of attempts: block PIN entry for one minute
                        parentalBlockedUntilMs = System.currentTimeMillis() + PARENTAL_LOCKOUT_MS
                        // The blocked request is dropped; after the lockout the user has to start
                        // it again.
                        pendingParentalAction = null
                        updateState(submitParentalPinBlockedUpdate())
                        return
                    }
                    updateParentalPrompt(
                        prompt.copy(
                            attemptsLeft = remaining,
                            errorMessage = "PIN incorrecto. Intentos restantes: $remaining"
                        )
                    )
                    return
                }
                // A correct PIN clears the failure count and any lockout.
                parentalFailedAttempts = 0
                parentalBlockedUntilMs = 0L
                updateState(submitParentalPinSuccessUpdate())
                applyPendingParentalAction()
                syncParentalVisibility()
            }
        }
    }

    fun dismissUpdatePrompt() {
        updateState(dismissUpdatePromptUpdate())
    }

    /**
     * Clears pendingTvScene, which closePlayer sets.
     */
    fun consumePendingTvScene() {
        updateState(consumePendingTvSceneUpdate())
    }

    /**
     * Entry point for launcher taps. Invalid targets are ignored. Valid ones are stored and opened
     * now if a session is ready, otherwise when showHome runs.
     */
    fun openLauncherRecommendation(type: String, contentId: String) {
        val normalized = normalizeLauncherTarget(type, contentId) ?: return
        pendingLauncherTarget = normalized
        tryOpenPendingLauncherTarget()
    }

    private fun updateParentalPrompt(prompt: ParentalPrompt) {
        updateState(updateParentalPromptUpdate(prompt))
    }

    /**
     * These builders return AppUiState.() -> AppUiState. Kotlin lets such a value be passed where
     * updateState expects (AppUiState) -> AppUiState, with the receiver becoming the parameter.
     */
    private fun clearMessageUpdate(): AppUiState.() -> AppUiState = { copy(message = null) }

    private fun skipParentalSetupAtLoginUpdate(): AppUiState.() -> AppUiState = {
        copy(parentalSetupPromptVisible = false)
    }

    /**
     * A Verify prompt starts with every attempt left. Opening any PIN prompt closes the login
     * setup offer, which is how accepting that offer moves on to the PIN.
     */
    private fun showParentalPinPromptUpdate(
        hasPin: Boolean,
        mode: ParentalPromptMode,
        section: HomeSection,
        categoryId: String,
        categoryName: String,
        description: String
    ): AppUiState.() -> AppUiState = {
        copy(
            parentalHasPin = hasPin,
            parentalPrompt = ParentalPrompt(
                mode = mode,
                section = section,
                categoryId = categoryId,
                categoryName = categoryName,
                attemptsLeft = if (mode == ParentalPromptMode.Verify) MAX_PARENTAL_ATTEMPTS else 0,
                description = description
            ),
            parentalSetupPromptVisible = false
        )
    }

    private fun dismissParentalManagerUpdate(): AppUiState.() -> AppUiState = { copy(parentalManagerVisible = false) }

    private fun selectParentalManagerSectionUpdate(section: HomeSection): AppUiState.() -> AppUiState = {
        copy(parentalManagerSection = section)
    }

    /**
     * toSet copies the mutable set built in setParentalCategoryBlocked, so the state does not
     * share it.
     */
    private fun liveCategoryBlockedUpdate(ids: Set<String>): AppUiState.() -> AppUiState = {
        copy(parentalBlockedLiveCategoryIds = ids.toSet())
    }

    private fun movieCategoryBlockedUpdate(ids: Set<String>): AppUiState.() -> AppUiState = {
        copy(parentalBlockedMovieCategoryIds = ids.toSet())
    }

    private fun seriesCategoryBlockedUpdate(ids: Set<String>): AppUiState.() -> AppUiState = {
        copy(parentalBlockedSeriesCategoryIds = ids.toSet())
    }

    private fun lockParentalSessionUpdate(): AppUiState.() -> AppUiState = { copy(parentalUnlocked = false) }

    private fun dismissParentalPromptUpdate(): AppUiState.() -> AppUiState = { copy(parentalPrompt = null) }

    /**
     * After a new PIN is saved. When it was asked for to open content, the session is unlocked so
     * the replayed action gets through.
     */
    private fun submitParentalPinUpdate(unlockForContent: Boolean): AppUiState.() -> AppUiState = {
        copy(
            parentalHasPin = true,
            parentalPrompt = null,
            parentalSetupPromptVisible = false,
            parentalUnlocked = parentalUnlocked || unlockForContent
        )
    }

    /**
     * The prompt closes and only a message remains. interceptAdultCategory shows a wait message
     * instead of a new prompt until the lockout ends.
     */
    private fun submitParentalPinBlockedUpdate(): AppUiState.() -> AppUiState = {
        copy(
            parentalPrompt = null,
            message = "Demasiados intentos. Espera 60 segundos para volver a intentar."
        )
    }

    private fun submitParentalPinSuccessUpdate(): AppUiState.() -> AppUiState = {
        copy(parentalUnlocked = true, parentalPrompt = null)
    }

    private fun dismissUpdatePromptUpdate(): AppUiState.() -> AppUiState = { copy(updatePrompt = null) }

    private fun consumePendingTvSceneUpdate(): AppUiState.() -> AppUiState = { copy(pendingTvScene = null) }

    private fun updateParentalPromptUpdate(prompt: ParentalPrompt): AppUiState.() -> AppUiState = {
        copy(parentalPrompt = prompt)
    }

    /**
     * Shows the manager with a freshly read PIN flag. Without a section the previously chosen tab
     * is kept, which happens when the manager opens as a replayed action.
     */
    private fun showParentalManager(section: HomeSection? = null) {
        updateState { current ->
            current.copy(
                parentalHasPin = repository.hasParentalPin(),
                parentalManagerVisible = true,
                parentalManagerSection = section ?: current.parentalManagerSection
            )
        }
    }

    /**
     * The id is written first because refreshVisibleChannels, loadMovies and loadSeries read the
     * selected category from the state.
     */
    private fun applyLiveCategorySelection(categoryId: String) {
        updateState { current -> current.copy(selectedLiveCategoryId = categoryId) }
        refreshVisibleChannels()
    }

    private fun applyMovieCategorySelection(categoryId: String) {
        updateState { current -> current.copy(selectedMovieCategoryId = categoryId) }
        loadMovies()
    }

    private fun applySeriesCategorySelection(categoryId: String) {
        updateState { current -> current.copy(selectedSeriesCategoryId = categoryId) }
        loadSeries()
    }

    /**
     * Returns true when the caller must stop. Content is gated when its category id is effectively
     * blocked or its name holds an adult marker, unless the session is unlocked. During a lockout
     * only a wait message appears. Otherwise a Verify or Create prompt opens and the action is
     * parked for replay.
     */
    private fun interceptAdultCategory(
        section: HomeSection,
        categoryId: String,
        categoryName: String = "",
        action: PendingParentalAction
    ): Boolean {
        val isAdult = isAdultCategory(section, categoryId) || isAdultMarker(categoryName)
        if (!isAdult) return false
        // Needed for the name check, since effectiveBlockedCategoryIds already returns nothing
        // while unlocked.
        if (state.value.parentalUnlocked) return false
        val now = System.currentTimeMillis()
        val blockedUntil = parentalBlockedUntilMs
        // For example, 42001 ms left gives (42001 + 999) / 1000 = 43 seconds.
        if (blockedUntil > now) {
            // Remaining lockout time in whole seconds, rounded up.
            val remaining = ((blockedUntil - now + 999L) / 1000L).toInt()
            updateState { it.copy(message = "Espera $remaining segundos para volver a intentar.") }
            return true
        }

        val isConfigured = repository.hasParentalPin()
        val mode = if (isConfigured) ParentalPromptMode.Verify else ParentalPromptMode.Create
        // The prompt names the category from the prepared lists, not the channel or title that
        // triggered it.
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
            pendingAction = action
        )
        return true
    }

    /**
     * Replays the request parked before the PIN prompt. It is cleared before dispatch, so it runs
     * only once. Items are found again by id, and one that can no longer be found is dropped
     * without a message. Platforms category selections go to the movie list.
     */
    private fun applyPendingParentalAction() {
        val action = pendingParentalAction ?: return
        pendingParentalAction = null
        when (action) {
            is PendingParentalAction.SelectCategory -> when (action.section) {
                HomeSection.Live -> applyLiveCategorySelection(action.categoryId)
                HomeSection.Movies, HomeSection.Platforms -> applyMovieCategorySelection(action.categoryId)
                HomeSection.Series -> applySeriesCategorySelection(action.categoryId)
            }
            is PendingParentalAction.OpenLiveChannel -> {
                // Live channels are looked up only in the prepared channel list.
                val channel = state.value.preparedData?.liveChannels
                    ?.firstOrNull { it.streamId == action.streamId }
                    ?: return
                openLiveChannel(channel)
            }
            is PendingParentalAction.OpenMovie -> {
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

    /**
     * Recomputes everything that depends on the parental state: the search lists and their
     * metadata, the blocked id sets read back from the repository, the visible channels and the
     * launcher rows. The full caches are the source when they are loaded, else the current search
     * items.
     */
    private fun syncParentalVisibility() {
        val s = state.value
        val visibleMovies = filterMoviesByParentalLock(allMoviesCache ?: s.movieSearchItems)
        val visibleSeries = filterSeriesByParentalLock(allSeriesCache ?: s.seriesSearchItems)

        // Keep only the metadata of items that remain visible.
        val visibleMovieIds = visibleMovies.asSequence().map { it.streamId }.toSet()
        val visibleSeriesIds = visibleSeries.asSequence().map { it.seriesId }.toSet()
        val visibleMovieMeta = allMoviesMetadataCache.filterKeys { it in visibleMovieIds }
        val visibleSeriesMeta = allSeriesMetadataCache.filterKeys { it in visibleSeriesIds }

        // The blocked sets are reread here so the state matches what the repository saved.
        updateState { current ->
            current.copy(
                parentalHasPin = repository.hasParentalPin(),
                movieSearchItems = visibleMovies,
                seriesSearchItems = visibleSeries,
                movieSearchMetadata = visibleMovieMeta,
                seriesSearchMetadata = visibleSeriesMeta,
                parentalBlockedLiveCategoryIds = repository.getParentalBlockedLiveCategoryIds(),
                parentalBlockedMovieCategoryIds = repository.getParentalBlockedMovieCategoryIds(),
                parentalBlockedSeriesCategoryIds = repository.getParentalBlockedSeriesCategoryIds()
            )
        }
        // Channels are refiltered after the state update because the filter reads the new blocked
        // sets from the state.
        refreshVisibleChannels()
        publishLauncherRecommendations()
    }

    /**
     * Name shown in the PIN prompt. The id is matched case-insensitively. A blank name or a
     * missing category gives the id itself, and a blank id gives a fixed restricted-content label.
     */
    private fun resolveCategoryName(section: HomeSection, categoryId: String): String {
        val data = state.value.preparedData
        val categories = when (section) {
            HomeSection.Live -> data?.liveCategories.orEmpty()
            HomeSection.Movies, HomeSection.Platforms -> data?.movieCategories.orEmpty()
            HomeSection.Series -> data?.tvShowCategories.orEmpty()
        }
        val name = categories.firstOrNull { it.categoryId.equals(categoryId, ignoreCase = true) }?.categoryName
        return when {
            name != null -> name.ifBlank { categoryId }
            categoryId.isNotBlank() -> categoryId
            else -> "Contenido restringido"
        }
    }

    /**
     * Categories of the prepared data whose name or id holds an adult marker. These stay blocked
     * alongside the manual set while the session is locked. Ids are taken as they are, without
     * trimming.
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

    /**
     * Manual blocks as held in the state; Platforms shares the movie set.
     */
    private fun manualBlockedCategoryIds(section: HomeSection): Set<String> {
        val s = state.value
        return when (section) {
            HomeSection.Live -> s.parentalBlockedLiveCategoryIds
            HomeSection.Movies, HomeSection.Platforms -> s.parentalBlockedMovieCategoryIds
            HomeSection.Series -> s.parentalBlockedSeriesCategoryIds
        }
    }

    /**
     * Union of manual and auto-detected blocks, or nothing at all while the session is unlocked.
     */
    private fun effectiveBlockedCategoryIds(section: HomeSection): Set<String> {
        if (state.value.parentalUnlocked) return emptySet()
        val manual = manualBlockedCategoryIds(section)
        val auto = autoBlockedCategoryIds(section)
        return manual + auto
    }

    /**
     * Blank ids and the all, fav and mostviewed ids are never gated. Other ids are compared
     * case-insensitively with the effective blocked set.
     */
    private fun isAdultCategory(section: HomeSection, categoryId: String): Boolean {
        if (categoryId.isBlank()) return false
        if (categoryId.equals("all", ignoreCase = true)) return false
        if (categoryId.equals("fav", ignoreCase = true)) return false
        if (categoryId.equals("mostviewed", ignoreCase = true)) return false
        val blocked = effectiveBlockedCategoryIds(section)
        return blocked.any { it.equals(categoryId, ignoreCase = true) }
    }

    private fun isAdultMarker(value: String): Boolean {
        if (value.isBlank()) return false
        // Lowercasing, NFD decomposition and removal of combining marks make accents irrelevant,
        // so 'Erótica' becomes 'erotica'. Kotlin's lowercase() does not depend on the device
        // locale.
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
        // This is a substring match, so 'Canal Adultos +18' matches through 'adult' among others.
        return markers.any { normalized.contains(it) }
    }

    /**
     * Same detection as autoBlockedCategoryIds, but for a given list, with ids trimmed and blanks
     * dropped. showHome uses it before the prepared data is in the state.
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

    /**
     * The three filters compare lowercased ids, so a blocked 'XXX_1' hides an item with category
     * 'xxx_1'. An empty blocked set returns the input list itself.
     */
    private fun filterMoviesByParentalLock(items: List<VodItem>): List<VodItem> {
        val blocked = effectiveBlockedCategoryIds(HomeSection.Movies)
            .asSequence()
            .map { it.lowercase() }
            .toSet()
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

    /**
     * Rebuilds the channel list from the selected category and the parental blocks. Every call
     * empties the EPG map, so guide data is fetched again when next requested.
     */
    private fun refreshVisibleChannels() {
        val data = state.value.preparedData ?: return
        val categoryId = state.value.selectedLiveCategoryId
        val rawChannels = repository.filterChannelsByCategory(data, categoryId)
        val visibleChannels = filterChannelsByParentalLock(rawChannels)
        updateState {
            it.copy(
                visibleChannels = visibleChannels,
                liveEpgByStreamId = emptyMap()
            )
        }
        publishLauncherRecommendations()
    }
    /**
     * Reloads the movie list of the selected category. The list and metadata are cleared first,
     * and the fetched list is filtered by the parental blocks. Metadata is requested afterwards,
     * so the titles show before it arrives.
     */
    private fun loadMovies() {
        val auth = state.value.auth ?: return
        // The category is captured before launching, so a later selection does not change what
        // this run fetches.
        val categoryId = state.value.selectedMovieCategoryId
        viewModelScope.launch {
            updateState {
                it.copy(
                    movies = emptyList(),
                    movieMetadata = emptyMap()
                )
            }
            val movies = filterMoviesByParentalLock(
                repository.fetchMovies(auth = auth, categoryId = categoryId)
            )
            updateState {
                it.copy(
                    movies = movies,
                    lastFocusedMovieStreamId = ""
                )
            }
            val metadata = repository.fetchMovieMetadata(movies)
            // Metadata is applied only if the movie list has not been replaced meanwhile
            if (state.value.movies === movies || state.value.movies.map { it.streamId } == movies.map { it.streamId }) {
                // Matching ids also pass, so two runs for the same list both apply their metadata.
                // Once metadata is in place, the player's recommendations and the launcher rows
                // are rebuilt.
                updateState { it.copy(movieMetadata = metadata) }
                refreshPlayerContextRecommendations()
                publishLauncherRecommendations()
            }
        }
    }

    /**
     * Series counterpart of loadMovies, with the same order of steps and the same check before
     * metadata is applied.
     */
    private fun loadSeries() {
        val auth = state.value.auth ?: return
        val categoryId = state.value.selectedSeriesCategoryId
        viewModelScope.launch {
            updateState {
                it.copy(
                    series = emptyList(),
                    seriesMetadata = emptyMap()
                )
            }
            val series = filterSeriesByParentalLock(
                repository.fetchSeries(auth = auth, categoryId = categoryId)
            )
            updateState {
                it.copy(
                    series = series,
                    lastFocusedSeriesId = ""
                )
            }
            val metadata = repository.fetchSeriesMetadata(series)
            // Metadata is applied only if the series list has not been replaced meanwhile
            if (state.value.series === series || state.value.series.map { it.seriesId } == series.map { it.seriesId }) {
                updateState { it.copy(seriesMetadata = metadata) }
                refreshPlayerContextRecommendations()
                publishLauncherRecommendations()
            }
        }
    }

    /**
     * Enters home with a given session. It resets the transient parental and recommendation
     * fields, and with clearLists also the caches. It seeds the parental blocks on first run and
     * picks the starting categories and preview channel. It writes the state, and only then starts
     * the update check, any pending launcher target, launcher publishing and the movie and series
     * loads, all of which read auth, prepared data or selected categories from the state.
     */
    private fun showHome(
        config: AppConfig,
        auth: XtreamAuthResponse,
        preparedData: PreparedData,
        clearLists: Boolean
    ) {
        // With clearLists, the setup offer becomes eligible again for the new session.
        if (clearLists) {
            parentalSetupPromptSkippedInSession = false
        }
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
        // Only on the first run: adult categories found by marker are added to the saved blocked
        // sets, saved, and the seeding is marked done, so this merge into the saved sets happens
        // once.
        if (!repository.isParentalDefaultsSeeded()) {
            blockedLive = blockedLive + collectAutoBlockedCategoryIds(preparedData.liveCategories)
            blockedMovies = blockedMovies + collectAutoBlockedCategoryIds(preparedData.movieCategories)
            blockedSeries = blockedSeries + collectAutoBlockedCategoryIds(preparedData.tvShowCategories)
            repository.saveParentalBlockedLiveCategoryIds(blockedLive)
            repository.saveParentalBlockedMovieCategoryIds(blockedMovies)
            repository.saveParentalBlockedSeriesCategoryIds(blockedSeries)
            repository.markParentalDefaultsSeeded()
        }
        // These sets are lowercased with Locale.ROOT and merged with the auto-detected ids. They
        // only serve to pick the starting categories and channels below; the state keeps the saved
        // sets as they are.
        val normalizedBlockedLive = (blockedLive + collectAutoBlockedCategoryIds(preparedData.liveCategories))
            .map { it.lowercase(Locale.ROOT) }
            .toSet()
        val normalizedBlockedMovies = (blockedMovies + collectAutoBlockedCategoryIds(preparedData.movieCategories))
            .map { it.lowercase(Locale.ROOT) }
            .toSet()
        val normalizedBlockedSeries = (blockedSeries + collectAutoBlockedCategoryIds(preparedData.tvShowCategories))
            .map { it.lowercase(Locale.ROOT) }
            .toSet()

        // MostViewed and All are category ids handled by repository.filterChannelsByCategory.
        val selectedLive = if (preparedData.mostViewedChannels.isNotEmpty()) {
            "MostViewed"
        } else {
            "All"
        }
        // Picks the first category that is not Fav and not blocked. For example, ids fav, 30 and
        // 31 with 30 blocked give 31. When none qualifies, Fav is used.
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
        // Blocked live categories are filtered out right away, since the session always starts
        // locked.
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
        // Preview channel order: the most recent entry of the kept recent list, the last played
        // channel, the prepared default, then the first visible channel. With clearLists the
        // recent list is empty, so the last played channel comes first.
        val initialChannel = continueWatching.firstOrNull()
            ?: lastPlayedChannel
            ?: preparedData.defaultPreviewChannel
            ?: visibleChannels.firstOrNull()
        // A channel with a blank stream id, or with no candidate, gives an empty preview URL.
        val playbackUrl = initialChannel
            ?.takeIf { it.streamId.isNotBlank() }
            ?.let { repository.buildLivePlaybackCandidates(auth, it).firstOrNull().orEmpty() }
            .orEmpty()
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
        // The setup offer shows only when no PIN exists and it was not skipped this session.
        val showSetupPrompt = !hasPin && !parentalSetupPromptSkippedInSession

        // Movies and series start empty here and are refilled by loadMovies and loadSeries after
        // this update; the session starts locked.
        updateState {
            it.copy(
                screen = ScreenState.Home,
                config = config,
                auth = auth,
                preparedData = preparedData,
                isBusy = false,
                selectedLiveCategoryId = selectedLive,
                selectedMovieCategoryId = selectedMovies,
                selectedSeriesCategoryId = selectedSeries,
                movies = emptyList(),
                movieMetadata = emptyMap(),
                series = emptyList(),
                seriesMetadata = emptyMap(),
                visibleChannels = visibleChannels,
                liveEpgByStreamId = emptyMap(),
                homePreviewChannel = initialChannel,
                homePreviewUrl = playbackUrl,
                parentalUnlocked = false,
                playerRecommendations = emptyList(),
                continueWatchingChannels = recentChannels,
                continueWatchingMovies = if (clearLists) emptyList() else it.continueWatchingMovies,
                parentalBlockedLiveCategoryIds = blockedLive,
                parentalBlockedMovieCategoryIds = blockedMovies,
                parentalBlockedSeriesCategoryIds = blockedSeries,
                parentalHasPin = hasPin,
                parentalSetupPromptVisible = showSetupPrompt,
                parentalPrompt = null,
                updatePrompt = null
            )
        }

        // These run only after the state holds auth and prepared data, which they read.
        checkForAppUpdate(config)
        tryOpenPendingLauncherTarget()
        publishLauncherRecommendations()
        loadMovies()
        loadSeries()
    }

    /**
     * Starts movie playback at the given position. Recent movies, fallback recommendations and the
     * player screen are set together. The session is locked again, so a PIN unlock lasts only
     * until a movie starts. Recommendations from TMDB may replace the fallback later.
     */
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
        recommendationLiveById = emptyMap()
        recommendationMoviesById = fallbackRecommendations.byId
        recommendationSeriesById = emptyMap()
        pendingResumeAction = null
        updateState {
            it.copy(
                screen = ScreenState.Player(
                    title = movie.name,
                    url = playbackUrl,
                    movieStreamId = movie.streamId,
                    startPositionMs = startPositionMs
                ),
                playerRecommendations = fallbackRecommendations.recommendations,
                lastFocusedMovieStreamId = movie.streamId,
                parentalUnlocked = false,
                continueWatchingMovies = continueWatchingMovies
            )
        }
        publishLauncherRecommendations()
        fetchMovieRecommendationsFromTmdb(
            expectedMovieStreamId = movie.streamId,
            movie = movie
        )
    }

    /**
     * Keeps forward progress consistent when the user picks an earlier episode. With episodes e1
     * to e4, e4 saved as last and e2 chosen, the saved positions of e3 and e4 are cleared and e2
     * is saved as last. If the saved episode is not in the list, nothing is cleared.
     */
    private fun normalizeSeriesForwardProgressOnEpisodeSelection(
        seriesId: String,
        selectedEpisodeId: String,
        orderedEpisodes: List<SeriesEpisode>
    ) {
        val selectedIndex = orderedEpisodes.indexOfFirst { it.episodeId == selectedEpisodeId }
        if (selectedIndex < 0) return

        val previousEpisodeId = repository.loadLastSeriesEpisodeId(seriesId)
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

    /**
     * Shows the resume prompt when allowed and at least 15 s were saved. The prompt carries
     * markBusyFalse so the later playback keeps the same busy handling. Otherwise the episode
     * plays from zero.
     */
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
        if (allowResumePrompt && storedPositionMs >= MIN_RESUME_PROMPT_MS) {
            pendingResumeAction = PendingResumeAction.SeriesEpisodePlayback(
                series,
                episode,
                orderedEpisodes,
                markBusyFalse
            )
            updateState {
                it.copy(
                    playbackResumePrompt = PlaybackResumePrompt("${series.name}: episodio ${episode.title}", storedPositionMs),
                    isBusy = if (markBusyFalse) false else it.isBusy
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

    /**
     * Builds the series player screen. The next episode is the one after this one in
     * orderedEpisodes, if any. movieStreamId is set blank so progress reports reach the series
     * branch of updatePlayerVodProgress.
     */
    private fun openSeriesEpisodePlayback(
        series: SeriesItem,
        episode: SeriesEpisode,
        orderedEpisodes: List<SeriesEpisode>,
        markBusyFalse: Boolean,
        startPositionMs: Long
    ) {
        val auth = state.value.auth ?: return
        val playbackUrl = repository.buildSeriesEpisodePlaybackUrl(auth, episode)
        val currentIndex = orderedEpisodes.indexOfFirst { it.episodeId == episode.episodeId }
        val nextEpisode = if (currentIndex >= 0) orderedEpisodes.getOrNull(currentIndex + 1) else null
        val recommendationPayload = buildSeriesRecommendationsFallback(series)
        // The recommendations are mirrored in the UI state below, so the private maps and the state
        // copy must be set together.
        recommendationLiveById = emptyMap()
        recommendationMoviesById = emptyMap()
        recommendationSeriesById = recommendationPayload.byId
        pendingResumeAction = null

        // Saved as soon as playback starts, whereas updatePlayerVodProgress moves the mark only
        // past 15 s.
        repository.saveLastSeriesEpisodeId(
            seriesId = series.seriesId,
            episodeId = episode.episodeId
        )
        updateState {
            it.copy(
                screen = ScreenState.Player(
                    title = "${series.name} • ${episode.displayLabel()}",
                    url = playbackUrl,
                    seriesId = series.seriesId,
                    movieStreamId = "",
                    episodeId = episode.episodeId,
                    startPositionMs = startPositionMs
                ),
                playerRecommendations = recommendationPayload.recommendations,
                playerNextEpisodeTitle = nextEpisode?.title,
                playerHasNextEpisode = nextEpisode != null,
                isBusy = if (markBusyFalse) false else it.isBusy
            )
        }
        publishLauncherRecommendations()
        fetchSeriesRecommendationsFromTmdb(series.seriesId, series)
    }

    /**
     * Rebuilds the player's recommendations after list metadata arrives: the fallback list first,
     * then a TMDB request. A movie player is handled before a series player, and content that can
     * no longer be resolved is left alone.
     */
    private fun refreshPlayerContextRecommendations() {
        val currentScreen = state.value.screen as? ScreenState.Player ?: return
        if (currentScreen.movieStreamId.isNotBlank()) {
            val currentMovie = resolveMovieByStreamId(currentScreen.movieStreamId) ?: return
            val recommendationPayload = buildMovieRecommendationsFallback(currentMovie)
            recommendationLiveById = emptyMap()
            recommendationMoviesById = recommendationPayload.byId
            recommendationSeriesById = emptyMap()
            updateState {
                it.copy(
                    playerRecommendations = recommendationPayload.recommendations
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
                    playerRecommendations = recommendationPayload.recommendations
                )
            }
            fetchSeriesRecommendationsFromTmdb(currentScreen.seriesId, currentSeries)
        }
    }

    /**
     * Ranks movies of the current list by similarityScore against the playing movie and keeps the
     * top 16. Without metadata for the playing movie the result is empty, and list items without
     * metadata are skipped. Metadata is looked up in the list set first, then in the search set.
     */
    private fun buildMovieRecommendationsFallback(currentMovie: VodItem): MovieRecommendationPayload {
        val movies = state.value.movies
        val metadata = state.value.movieMetadata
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
            .take(MAX_RECOMMENDATION_ITEMS)
            .toList()
            .map { it.first }
        val byId = recommended.associate { recommendationIdForMovie(it.streamId) to it }
        val items = recommended.map { item ->
            val meta = metadata[item.streamId] ?: state.value.movieSearchMetadata[item.streamId]
            PlayerRecommendation(
                id = recommendationIdForMovie(item.streamId),
                title = meta?.title ?: item.name,
                subtitle = buildRecommendationSubtitle(meta),
                imageUrl = meta?.posterUrl?.takeIf { it.isNotBlank() } ?: item.streamIcon
            )
        }
        return MovieRecommendationPayload(items, byId)
    }

    private fun buildSeriesRecommendationsFallback(currentSeries: SeriesItem): SeriesRecommendationPayload {
        val series = state.value.series
        val metadata = state.value.seriesMetadata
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
            .take(MAX_RECOMMENDATION_ITEMS)
            .toList()
            .map { it.first }
        val byId = recommended.associate { recommendationIdForSeries(it.seriesId) to it }
        val items = recommended.map { item ->
            val meta = metadata[item.seriesId] ?: state.value.seriesSearchMetadata[item.seriesId]
            PlayerRecommendation(
                id = recommendationIdForSeries(item.seriesId),
                title = meta?.title ?: item.name,
                subtitle = buildRecommendationSubtitle(meta),
                imageUrl = meta?.posterUrl?.takeIf { it.isNotBlank() } ?: item.cover
            )
        }
        return SeriesRecommendationPayload(items, byId)
    }

    /**
     * Scores how close two titles are: 5 per shared genre (case-insensitive), 4 for the same
     * non-blank year, 12 minus the whole part of the rating gap with a floor of zero, and 2 if the
     * candidate has a trailer. For example, one shared genre, the same year, ratings 7.8 and 6.1
     * and a trailer give 5 + 4 + 11 + 2 = 22.
     */
    private fun similarityScore(base: TmdbMedia, candidate: TmdbMedia): Int {
        val baseGenres = base.genres.map { it.lowercase() }.toSet()
        val candidateGenres = candidate.genres.map { it.lowercase() }.toSet()
        var score = 0
        score += baseGenres.intersect(candidateGenres).size * 5
        if (base.year.isNotBlank() && base.year == candidate.year) score += 4
        val delta = abs(base.rating - candidate.rating)
        score += (12 - delta.toInt()).coerceAtLeast(0)
        if (candidate.hasTrailer) score += 2
        return score
    }

    /**
     * Joins year, rating and up to two genres with bullets; a rating of 7.26 appears as 'TMDB
     * 7.3'. The number uses the default locale, so its decimal separator can be a comma. A zero
     * rating is left out; no parts at all give 'Recomendación', and missing metadata gives 'Sin
     * metadata'.
     */
    private fun buildRecommendationSubtitle(meta: TmdbMedia?): String {
        if (meta == null) return "Sin metadata"
        val bits = buildList {
            if (meta.year.isNotBlank()) add(meta.year)
            if (meta.rating > 0.0) add("TMDB ${"%.1f".format(meta.rating)}")
            if (meta.genres.isNotEmpty()) add(meta.genres.take(2).joinToString(" • "))
        }
        return bits.joinToString(" • ").ifBlank { "Recomendación" }
    }

    /**
     * The type prefix keeps ids of different content apart in the recommendation maps, e.g.
     * movie:12 and series:12.
     */
    private fun recommendationIdForMovie(streamId: String): String = "movie:$streamId"

    private fun recommendationIdForSeries(seriesId: String): String = "series:$seriesId"

    private fun recommendationIdForLive(streamId: String): String = "live:$streamId"

    /**
     * Builds up to 18 live recommendations without a network call. Channels come from the recent
     * list, the visible list, the most viewed and all channels, deduplicated with the first
     * occurrence kept. Scoring: 100 for the same category, 50 minus the recent index with a floor
     * of 1, and 25 for most viewed; a same-category, second-most-recent, most viewed channel gets
     * 100 + 49 + 25 = 174. The sort is stable, so ties keep source order.
     */
    private fun buildLiveRecommendationsFallback(
        currentStreamId: String,
        currentCategoryId: String = ""
    ): LiveRecommendationPayload {
        val snapshot = state.value
        val prepared = snapshot.preparedData
        val categoryNameById = prepared?.liveCategories
            .orEmpty()
            .associate { it.categoryId to it.categoryName }
        // Position in the recent list; index 0 is the latest channel.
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
            recommendations = recommended.map { channel ->
                PlayerRecommendation(
                    id = recommendationIdForLive(channel.streamId),
                    title = channel.name.ifBlank { "Canal en vivo" },
                    subtitle = categoryNameById[channel.categoryId].orEmpty().let { category ->
                        if (category.isBlank()) "TV en vivo" else "TV en vivo • $category"
                    },
                    imageUrl = channel.icon.ifBlank { "" }
                )
            },
            byId = byId
        )
    }

    /**
     * Lookup order: visible channels, recent channels, all prepared channels, then live
     * recommendations.
     */
    private fun resolveLiveChannelByStreamId(streamId: String): LiveChannel? {
        if (streamId.isBlank()) return null
        val uiState = state.value
        return uiState.visibleChannels.find { it.streamId == streamId }
            ?: uiState.continueWatchingChannels.find { it.streamId == streamId }
            ?: uiState.preparedData?.liveChannels?.find { liveChannel -> liveChannel.streamId == streamId }
            ?: recommendationLiveById.values.find { recommendationChannel -> recommendationChannel.streamId == streamId }
    }

    /**
     * Lookup order: current movie list, search items, full catalog cache, then movie
     * recommendations.
     */
    private fun resolveMovieByStreamId(streamId: String): VodItem? {
        return state.value.movies.find { it.streamId == streamId }
            ?: state.value.movieSearchItems.find { it.streamId == streamId }
            ?: allMoviesCache?.find { it.streamId == streamId }
            ?: recommendationMoviesById.values.find { it.streamId == streamId }
    }

    /**
     * Same lookup order as resolveMovieByStreamId, for series.
     */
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
        ensureMovieSearchCatalog()
        ensureSeriesSearchCatalog()
    }

    /**
     * Carrega todos os filmes do servidor em background.
     * Se já houver cache, não faz nova requisição.
     */
    private fun ensureMovieSearchCatalog() {
        val auth = state.value.auth ?: return

        // With a cache, no fetch happens. The state is refilled from the cache only when search
        // items are empty or the spinner is still on.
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
        // Another fetch is already running and will fill the state itself.
        if (movieSearchCatalogLoading) return

        movieSearchCatalogLoading = true
        updateState { it.copy(movieSearchLoading = true) }

        // The filtered list is published before metadata so search can work sooner. Metadata is
        // fetched for the full list, so the cache also covers items that appear after an unlock.
        // The finally block resets both flags even when the fetch fails or is cancelled.
        viewModelScope.launch {
            try {
                val all = fetchAllMoviesForGlobalSearch(auth)
                allMoviesCache = all
                val allowed = filterMoviesByParentalLock(all)
                updateState { it.copy(movieSearchItems = allowed) }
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
        // Series counterpart of ensureMovieSearchCatalog, with its own cache, flags and state
        // fields.
        val auth = state.value.auth ?: return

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
                seriesSearchCatalogLoading = false
                updateState { it.copy(seriesSearchLoading = false) }
            }
        }
    }

    /**
     * Runs the TMDB recommendation build in the background; an empty result keeps the fallback
     * list.
     */
    private fun fetchMovieRecommendationsFromTmdb(expectedMovieStreamId: String, movie: VodItem) {
        viewModelScope.launch {
            val payload = buildMovieRecommendationsTmdb(movie)
            if (payload.recommendations.isEmpty()) return@launch
            // Drop the result if the player has moved on to another movie meanwhile.
            val player = state.value.screen as? ScreenState.Player ?: return@launch
            if (player.movieStreamId != expectedMovieStreamId) return@launch
            recommendationLiveById = emptyMap()
            recommendationMoviesById = payload.byId
            recommendationSeriesById = emptyMap()
            updateState(movieRecommendationsUpdate(payload))
        }
    }

    private fun fetchSeriesRecommendationsFromTmdb(expectedSeriesId: String, series: SeriesItem) {
        viewModelScope.launch {
            val payload = buildSeriesRecommendationsTmdb(series)
            if (payload.recommendations.isEmpty()) return@launch
            // Drop the result if the player has moved on to another series meanwhile.
            val player = state.value.screen as? ScreenState.Player ?: return@launch
            if (player.seriesId != expectedSeriesId) return@launch
            recommendationLiveById = emptyMap()
            recommendationSeriesById = payload.byId
            recommendationMoviesById = emptyMap()
            updateState(seriesRecommendationsUpdate(payload))
        }
    }

    private suspend fun fetchAllMoviesForGlobalSearch(auth: XtreamAuthResponse): List<VodItem> {
        // All asks for the whole catalog at once; any non-empty answer is used as it is.
        val all = repository.fetchMovies("All", auth)
        if (all.isNotEmpty()) return all
        // Fall back to fetching category by category, deduplicated by stream id.
        val categoryIds = state.value.preparedData?.movieCategories.orEmpty()
            .asSequence()
            .map(::movieCategoryId)
            .filter(::isUsableCategoryId)
            .distinct()
            .toList()
        // With no usable category ids, search uses the movies already held in state.
        if (categoryIds.isEmpty()) return state.value.movies
        // seen.add returns false for an id already taken, so the first copy wins and blank ids
        // never enter.
        val merged = mutableListOf<VodItem>()
        val seen = HashSet<String>()
        categoryIds.forEach { categoryId ->
            repository.fetchMovies(categoryId, auth).forEach { item ->
                if (item.streamId.isNotBlank() && seen.add(item.streamId)) {
                    merged += item
                }
            }
        }
        // If every category came back empty, search falls back to the current list.
        return if (merged.isNotEmpty()) merged else state.value.movies
    }

    private suspend fun fetchAllSeriesForGlobalSearch(auth: XtreamAuthResponse): List<SeriesItem> {
        // Same strategy as fetchAllMoviesForGlobalSearch, for series.
        val all = repository.fetchSeries("All", auth)
        if (all.isNotEmpty()) return all
        // Fall back to fetching category by category, deduplicated by series id.
        val categoryIds = state.value.preparedData?.tvShowCategories.orEmpty()
            .asSequence()
            .map(::seriesCategoryId)
            .filter(::isUsableSeriesCategoryId)
            .distinct()
            .toList()
        if (categoryIds.isEmpty()) return state.value.series
        val merged = mutableListOf<SeriesItem>()
        val seen = HashSet<String>()
        categoryIds.forEach { categoryId ->
            repository.fetchSeries(categoryId, auth).forEach { item ->
                if (item.seriesId.isNotBlank() && seen.add(item.seriesId)) {
                    merged += item
                }
            }
        }
        return if (merged.isNotEmpty()) merged else state.value.series
    }

    private fun movieRecommendationsUpdate(payload: MovieRecommendationPayload): AppUiState.() -> AppUiState = {
        copy(playerRecommendations = payload.recommendations)
    }

    private fun seriesRecommendationsUpdate(payload: SeriesRecommendationPayload): AppUiState.() -> AppUiState = {
        copy(playerRecommendations = payload.recommendations)
    }

    /**
     * What a per-category fetch is given: the category id, since the server filters by
     * category_id.
     */
    private fun movieCategoryId(category: Category): String = category.categoryId.trim()

    /**
     * Series counterpart of movieCategoryId.
     */
    private fun seriesCategoryId(category: Category): String = category.categoryId.trim()

    /**
     * Blank ids and the "all", "fav" and "mostviewed" ids name no real category to fetch.
     */
    private fun isUsableCategoryId(value: String): Boolean =
        value.isNotBlank() &&
            !value.equals("all", ignoreCase = true) &&
            !value.equals("fav", ignoreCase = true) &&
            !value.equals("mostviewed", ignoreCase = true)

    /**
     * Series ids follow the same rule as movie ids.
     */
    private fun isUsableSeriesCategoryId(value: String): Boolean = isUsableCategoryId(value)

    /**
     * Builds recommendations from TMDB similarity. The current movie needs a positive TMDB id in
     * the merged metadata. Its similar ids, requested with a limit of 48, are mapped to playable
     * catalog items, kept in TMDB's order, deduplicated and cut to 16. They then pass the parental
     * filter, which can leave fewer.
     */
    private suspend fun buildMovieRecommendationsTmdb(
        currentMovie: VodItem
    ): MovieRecommendationPayload {
        val auth = state.value.auth ?: return MovieRecommendationPayload(emptyList(), emptyMap())
        val (allItems, metadataByStreamId) = ensureMovieRecommendationCatalog(auth)
        if (allItems.isEmpty()) return MovieRecommendationPayload(emptyList(), emptyMap())
        // With +, later maps win on a shared key: search metadata over list metadata over catalog
        // metadata.
        val providerMetadata = metadataByStreamId + state.value.movieMetadata + state.value.movieSearchMetadata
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

        // For example, similar ids [7, 9, 4], where only 9 and 4 are in the catalog, yield those
        // two items in that order.
        val ordered = similarTmdbIds
            .mapNotNull { tmdbId -> playableByTmdb[tmdbId] }
            .distinctBy { it.streamId }
            .take(MAX_RECOMMENDATION_ITEMS)
        return toMovieRecommendationPayload(
            ordered,
            providerMetadata
        )
    }

    /**
     * Series counterpart of buildMovieRecommendationsTmdb.
     */
    private suspend fun buildSeriesRecommendationsTmdb(
        currentSeries: SeriesItem
    ): SeriesRecommendationPayload {
        val auth = state.value.auth ?: return SeriesRecommendationPayload(emptyList(), emptyMap())
        val (allItems, metadataBySeriesId) = ensureSeriesRecommendationCatalog(auth)
        if (allItems.isEmpty()) return SeriesRecommendationPayload(emptyList(), emptyMap())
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

        val ordered = similarTmdbIds
            .mapNotNull { tmdbId -> playableByTmdb[tmdbId] }
            .distinctBy { it.seriesId }
            .take(MAX_RECOMMENDATION_ITEMS)
        return toSeriesRecommendationPayload(
            ordered,
            providerMetadata
        )
    }

    /**
     * Returns the cached catalog with its metadata, or fetches both with the All category and
     * caches them. The cache is shared with the search catalog, so ensureMovieSearchCatalog later
     * finds it and does not fetch again.
     */
    private suspend fun ensureMovieRecommendationCatalog(
        auth: XtreamAuthResponse
    ): Pair<List<VodItem>, Map<String, TmdbMedia>> {
        allMoviesCache?.let { cached -> return cached to allMoviesMetadataCache }
        val movies = repository.fetchMovies(
            auth = auth,
            categoryId = "All"
        )
        val metadata = repository.fetchMovieMetadata(items = movies)
        allMoviesCache = movies
        allMoviesMetadataCache = metadata
        return movies to metadata
    }

    /**
     * Series counterpart of ensureMovieRecommendationCatalog.
     */
    private suspend fun ensureSeriesRecommendationCatalog(
        auth: XtreamAuthResponse
    ): Pair<List<SeriesItem>, Map<String, TmdbMedia>> {
        allSeriesCache?.let { cached -> return cached to allSeriesMetadataCache }
        val series = repository.fetchSeries(
            auth = auth,
            categoryId = "All"
        )
        val metadata = repository.fetchSeriesMetadata(items = series)
        allSeriesCache = series
        allSeriesMetadataCache = metadata
        return series to metadata
    }

    /**
     * Applies the parental filter and builds the recommendation rows. Metadata is looked up in the
     * given map, then in list metadata, then in search metadata. Rows without metadata still
     * appear, with the item's own name and icon.
     */
    private fun toMovieRecommendationPayload(
        items: List<VodItem>,
        metadataByStreamId: Map<String, TmdbMedia> = emptyMap()
    ): MovieRecommendationPayload {
        val eligibleItems = filterMoviesByParentalLock(items)
        if (eligibleItems.isEmpty()) {
            return MovieRecommendationPayload(emptyList(), emptyMap())
        }
        val itemsById = eligibleItems.associateBy { recommendationIdForMovie(it.streamId) }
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

    /**
     * Series counterpart of toMovieRecommendationPayload.
     */
    private fun toSeriesRecommendationPayload(
        items: List<SeriesItem>,
        metadataBySeriesId: Map<String, TmdbMedia> = emptyMap()
    ): SeriesRecommendationPayload {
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

    /**
     * Offers an app update at most once per session. The flag is set before any check, so a config
     * without a newer version is not looked at again until logout.
     * BuildConfig.ALLOW_REMOTE_APK_UPDATES decides whether the APK URL or the general download URL
     * is preferred. Each falls back to the other, and no URL means no prompt.
     */
    private fun checkForAppUpdate(config: AppConfig) {
        if (updateCheckedInSession) return
        updateCheckedInSession = true
        val version = config.version
        // 23 is the version code of this build
        if (version.versionCode <= 23) return
        val url = if (BuildConfig.ALLOW_REMOTE_APK_UPDATES) {
            version.versionDownloadUrlApk.trim()
                .ifBlank { version.versionDownloadUrl.trim() }
        } else {
            version.versionDownloadUrl.trim()
                .ifBlank { version.versionDownloadUrlApk.trim() }
        }.takeIf { it.isNotBlank() } ?: return
        // A blank version name shows the version code instead, and a blank update message gets a
        // default one naming that version.
        val versionName = version.versionName.ifBlank { version.versionCode.toString() }
        val message = version.versionUpdateMsg.ifBlank {
            "Hay una nueva versión disponible: $versionName"
        }
        updateState {
            it.copy(
                updatePrompt = AppUpdatePrompt(
                    versionName = versionName,
                    apkUrl = url,
                    force = version.versionForceUpdate,
                    message = message
                )
            )
        }
    }

    /**
     * Publishes launcher rows built from the current snapshot. Nothing happens without a config or
     * when no row is built, so rows already published stay. The publish call runs in a coroutine.
     */
    private fun publishLauncherRecommendations() {
        val snapshot = state.value
        val config = snapshot.config ?: return
        val recommendations = buildLauncherRecommendations(snapshot)
        if (recommendations.isEmpty()) return
        val description = config.about.description.ifBlank { "ExampleTV" }
        viewModelScope.launch {
            launcherPublisher.publish(description, recommendations)
        }
    }

    /**
     * Builds up to 30 launcher rows that interleave live, movie and series items. While the
     * session is locked, blocked and adult categories are skipped.
     */
    private fun buildLauncherRecommendations(snapshot: AppUiState): List<LauncherHomeItem> {
        // Merged with +, so on a shared id the full catalog metadata wins.
        val movieRatingsById = snapshot.movieMetadata +
            snapshot.movieSearchMetadata +
            allMoviesMetadataCache
        val seriesRatingsById = snapshot.seriesMetadata +
            snapshot.seriesSearchMetadata +
            allSeriesMetadataCache
        // Image for rows without their own: the mobile icon, else the logo when the icon is blank.
        // A null icon or a blank result gives an empty string.
        val fallbackImage = snapshot.config?.appImage
            ?.let { image -> image.appMobileIcon?.ifBlank { image.appLogo } }
            ?.takeIf { it.isNotBlank() }
            .orEmpty()

        // A category counts as adult if either its name or its id is an adult marker.
        val adultLiveCategoryIds = snapshot.preparedData?.liveCategories
            .orEmpty()
            .filter { isAdultMarker(it.categoryName) || isAdultMarker(it.categoryId) }
            .map { it.categoryId }
            .toSet()
        val adultMovieCategoryIds = snapshot.preparedData?.movieCategories
            .orEmpty()
            .filter { isAdultMarker(it.categoryName) || isAdultMarker(it.categoryId) }
            .map { it.categoryId }
            .toSet()
        val adultSeriesCategoryIds = snapshot.preparedData?.tvShowCategories
            .orEmpty()
            .filter { isAdultMarker(it.categoryName) || isAdultMarker(it.categoryId) }
            .map { it.categoryId }
            .toSet()
        // Once unlocked, nothing is hidden; otherwise blocked and adult categories are excluded
        val hiddenLiveCategoryIds = if (snapshot.parentalUnlocked) emptySet<String>() else snapshot.parentalBlockedLiveCategoryIds + adultLiveCategoryIds
        val hiddenMovieCategoryIds = if (snapshot.parentalUnlocked) emptySet<String>() else snapshot.parentalBlockedMovieCategoryIds + adultMovieCategoryIds
        val hiddenSeriesCategoryIds = if (snapshot.parentalUnlocked) emptySet<String>() else snapshot.parentalBlockedSeriesCategoryIds + adultSeriesCategoryIds

        // Hidden ids are compared by exact value here, without lowercasing.
        fun isSafeLiveChannel(channel: LiveChannel) = channel.categoryId !in hiddenLiveCategoryIds

        // Most viewed channels come first in this pool; the first 16 distinct channels with a
        // stream id and a name are kept.
        val liveItems = sequenceOf(
            snapshot.preparedData?.mostViewedChannels.orEmpty().asSequence(),
            snapshot.continueWatchingChannels.asSequence(),
            snapshot.visibleChannels.asSequence(),
            snapshot.preparedData?.liveChannels.orEmpty().asSequence()
        )
            .flatten()
            .filter { it.streamId.isNotBlank() && it.name.isNotBlank() }
            .filter(::isSafeLiveChannel)
            .distinctBy { it.streamId }
            .take(16)
            .map { channel ->
                LauncherHomeItem(
                    type = "live",
                    contentId = channel.streamId,
                    title = channel.name.ifBlank { "Canal en vivo" },
                    subtitle = "Más visto • TV en vivo",
                    imageUrl = channel.icon.ifBlank { fallbackImage }
                )
            }
            .toList()

        // Only membership is used: a recent movie gets 10 added to its rating.
        val recentMovieOrder = snapshot.continueWatchingMovies
            .asSequence()
            .mapIndexedNotNull { index, movie -> movie.streamId to index }
            .toMap()

        // The first 40 distinct movies are taken before sorting, so only those can rank. For
        // example, a recent movie rated 6.0 scores 16.0 and outranks an unwatched one rated 8.5.
        val movieItems = sequenceOf(
            snapshot.continueWatchingMovies.asSequence(),
            snapshot.movies.asSequence(),
            snapshot.movieSearchItems.asSequence(),
            allMoviesCache.orEmpty().asSequence()
        )
            .flatten()
            .filter { it.streamId.isNotBlank() && it.name.isNotBlank() }
            .filter { movie -> movie.categoryId !in hiddenMovieCategoryIds }
            .distinctBy { it.streamId }
            .take(40)
            .toList()
            .asSequence()
            .sortedByDescending { movie ->
                val rating = movieRatingsById[movie.streamId]?.rating ?: 0.0
                // Recently watched movies rank above the rest
                if (movie.streamId in recentMovieOrder) rating + 10.0 else rating
            }
            .take(18)
            .map { movie ->
                val rating = movieRatingsById[movie.streamId]?.rating ?: 0.0
                LauncherHomeItem(
                    type = "movie",
                    contentId = movie.streamId,
                    title = movie.name.ifBlank { "Película" },
                    subtitle = rating.takeIf { it > 0.0 }?.let { "Película • ${"%.1f".format(it)}" } ?: "Película",
                    imageUrl = movie.streamIcon.ifBlank { fallbackImage }
                )
            }
            .toList()

        // Series get no recent bonus, and the pool also includes items from the series
        // recommendation map.
        val seriesItems = sequenceOf(
            snapshot.series.asSequence(),
            snapshot.seriesSearchItems.asSequence(),
            allSeriesCache.orEmpty().asSequence(),
            recommendationSeriesById.values.asSequence()
        )
            .flatten()
            .filter { it.seriesId.isNotBlank() && it.name.isNotBlank() }
            .filter { series -> series.categoryId !in hiddenSeriesCategoryIds }
            .distinctBy { it.seriesId }
            .take(40)
            .toList()
            .asSequence()
            .sortedByDescending { series -> seriesRatingsById[series.seriesId]?.rating ?: 0.0 }
            .take(18)
            .map { series ->
                val rating = seriesRatingsById[series.seriesId]?.rating ?: 0.0
                LauncherHomeItem(
                    type = "series",
                    contentId = series.seriesId,
                    title = series.name.ifBlank { "Serie" },
                    subtitle = rating.takeIf { it > 0.0 }?.let { "Serie • ${"%.1f".format(it)}" } ?: "Serie",
                    imageUrl = series.cover.ifBlank { fallbackImage }
                )
            }
            .toList()

        val interleaved = mutableListOf<LauncherHomeItem>()
        val liveFirst = liveItems.toMutableList()
        val moviesFirst = movieItems.toMutableList()
        val seriesFirst = seriesItems.toMutableList()
        // Round robin: one live item, one movie and one series per pass, until 30 items or all
        // lists are empty. A pass adds up to three items, so the total can overshoot. With 5 live
        // items and plenty of the others, there are 15 after five passes, then two per pass up to
        // 29, then 31, which take(30) trims.
        while (interleaved.size < 30) {
            if (liveFirst.isEmpty() && moviesFirst.isEmpty() && seriesFirst.isEmpty()) break
            if (liveFirst.isNotEmpty()) interleaved += liveFirst.removeAt(0)
            if (moviesFirst.isNotEmpty()) interleaved += moviesFirst.removeAt(0)
            if (seriesFirst.isNotEmpty()) interleaved += seriesFirst.removeAt(0)
        }
        // Keeps the first row for each type and id pair.
        val seen = HashSet<String>()
        return interleaved
            .filter { item -> seen.add("${item.type}:${item.contentId}") }
            .take(30)
    }

    /**
     * Opens the stored launcher target once a session is ready. The target is cleared before the
     * attempt, so a failure shows a message but is not retried.
     */
    private fun tryOpenPendingLauncherTarget() {
        val target = pendingLauncherTarget ?: return
        val auth = state.value.auth ?: return
        val prepared = state.value.preparedData ?: return
        pendingLauncherTarget = null
        viewModelScope.launch {
            val opened = openLauncherTargetInternal(target.first, target.second, auth, prepared)
            if (!opened) {
                updateState { it.copy(message = "Contenido del inicio no disponible.") }
            }
        }
    }

    /**
     * viewModelScope runs on the main dispatcher, so updates from coroutines here also run on the
     * main thread. The transform always reads the latest value, so fields that other calls changed
     * while a coroutine was suspended are kept.
     */
    private fun updateState(transform: (AppUiState) -> AppUiState) {
        _state.value = transform(_state.value)
    }
    /**
     * Applies a settings change, normalizes the buffer limit and saves, then rebuilds the home
     * preview URL from the preview channel. Without a session or a preview channel, the previous
     * URL is kept.
     */
    private fun persistLivePlaybackSettings(transform: (LivePlaybackSettings) -> LivePlaybackSettings) {
        val updated = transform(state.value.livePlaybackSettings).let {
            it.copy(bufferSizeLimit = it.normalizedBufferSizeLimit)
        }
        repository.saveLivePlaybackSettings(updated)
        val previewAuth = state.value.auth
        val previewChannel = state.value.homePreviewChannel
        val previewUrl = if (previewAuth != null && previewChannel != null) {
            repository.buildLivePlaybackCandidates(previewAuth, previewChannel).firstOrNull().orEmpty()
        } else {
            state.value.homePreviewUrl
        }
        updateState {
            it.copy(
                livePlaybackSettings = updated,
                homePreviewUrl = previewUrl
            )
        }
    }
    // Turns YouTube links into an autoplaying embed URL; any other link is returned trimmed.
    private fun toWebPlaybackUrl(rawUrl: String): String {
        val source = rawUrl.trim()
        if (source.isBlank()) return source
        // runCatching guards the parse. A null uri makes host and path empty, so the input comes
        // back trimmed.
        val uri = runCatching { Uri.parse(source) }.getOrNull()
        val host = uri?.host?.lowercase().orEmpty()
        val path = uri?.path.orEmpty()
        // A video id is found in one of three ways: the v query parameter on youtube.com, the
        // first path segment on youtu.be, or the segment after /embed/. The first candidate with
        // at least six characters wins; a youtu.be path /abcdefg gives abcdefg.
        val videoId = listOf(
            if (host.contains("youtube.com")) uri?.getQueryParameter("v").orEmpty() else "",
            if (host.contains("youtu.be")) path.removePrefix("/").substringBefore("/") else "",
            if (host.contains("youtube.com") && path.startsWith("/embed/"))
                path.removePrefix("/embed/").substringBefore("/") else ""
        ).map { it.trim() }
            .firstOrNull { it.length >= 6 }
            .orEmpty()
        if (videoId.isNotBlank()) {
            return "https://www.youtube.com/embed/$videoId?autoplay=1&playsinline=1&rel=0&modestbranding=1"
        }
        return source
    }
    /**
     * Asks for 18 EPG entries for a stream. A non-empty cached entry skips the fetch unless
     * forced, while an empty one allows a retry. A failure is logged and stored as an empty list,
     * and loadingEpgStreamId is cleared either way.
     */
    private fun loadLiveEpgForStream(streamId: String, force: Boolean = false) {
        val auth = state.value.auth ?: return
        val safeStreamId = streamId.trim()
        if (safeStreamId.isBlank()) return
        val existing = state.value.liveEpgByStreamId[safeStreamId]
        if (!force && !existing.isNullOrEmpty()) return
        viewModelScope.launch {
            updateState {
                it.copy(loadingEpgStreamId = safeStreamId)
            }
            val entries = runCatching {
                repository.fetchLiveEpg(
                    auth = auth,
                    streamId = safeStreamId,
                    limit = 18
                )
            }.onFailure { error ->
                AppLog.w("LatiinX-App", "live epg fetch failed streamId=$safeStreamId msg=${error.message}", error)
            }.getOrDefault(emptyList())
            // The entry is added to the map as it is at that moment, so results for other streams
            // that arrived meanwhile are kept.
            updateState {
                it.copy(
                    loadingEpgStreamId = null,
                    liveEpgByStreamId = it.liveEpgByStreamId + (safeStreamId to entries)
                )
            }
        }
    }
    /**
     * Resolves a launcher target and opens it through the normal open methods, so the parental
     * gate still applies. Movies and series that are in no loaded list are looked for in the full
     * catalog, which may be fetched. Live channels are looked for only in the prepared list.
     * Returns false when nothing is found or the type is unknown.
     */
    private suspend fun openLauncherTargetInternal(
        type: String,
        contentId: String,
        auth: XtreamAuthResponse,
        prepared: PreparedData
    ): Boolean {
        return when (type) {
            "movie" -> {
                val movie = resolveMovieByStreamId(contentId)
                if (movie != null) {
                    openMovie(movie)
                    return true
                }
                val fallback = ensureMovieRecommendationCatalog(auth).first.firstOrNull { it.streamId == contentId }
                    ?: return false
                openMovie(fallback)
                true
            }
            "series" -> {
                val series = resolveSeriesById(contentId)
                if (series != null) {
                    openSeries(series)
                    return true
                }
                val fallback = ensureSeriesRecommendationCatalog(auth).first.firstOrNull { it.seriesId == contentId }
                    ?: return false
                openSeries(fallback)
                true
            }
            "live" -> {
                val channel = prepared.liveChannels.firstOrNull { it.streamId == contentId } ?: return false
                openLiveChannel(channel)
                true
            }
            else -> false
        }
    }
    // Accepts ids written as "type:id" when no separate type is given.
    private fun normalizeLauncherTarget(typeRaw: String, idRaw: String): Pair<String, String>? {
        // For example, a blank type with id 'vod:123' gives (movie, 123), and type 'TV' with id
        // '55' gives (series, 55). When a type is given, an id containing a colon is kept whole.
        // Unknown types or blank ids give null.
        val cleanType = typeRaw.trim().lowercase()
        val cleanId = idRaw.trim()
        val typeAndId = if ((":" in cleanId) && cleanType.isBlank()) {
            val parts = cleanId.split(":", limit = 2)
            if (parts.size == 2) {
                parts[0].trim().lowercase() to parts[1].trim()
            } else {
                cleanType to cleanId
            }
        } else {
            cleanType to cleanId
        }
        val safeType = when (typeAndId.first) {
            "movie", "vod" -> "movie"
            "series", "tv", "tvshow" -> "series"
            "live", "channel" -> "live"
            else -> ""
        }
        val safeId = typeAndId.second.trim()
        if (safeType.isBlank() || safeId.isBlank()) return null
        return safeType to safeId
    }
    /**
     * Moves the movie to the front, drops its older entry and keeps 19 others, so the list holds
     * at most 20. For example, [A, B, C] with B pushed becomes [B, A, C].
     */
    private fun pushRecentMovies(current: List<VodItem>, movie: VodItem): List<VodItem> {
        return (listOf(movie) + current.asSequence()
            .filterNot { item -> item.streamId == movie.streamId }
            .take(19)
            .toList())
    }
    /**
     * Same rule for channels.
     */
    private fun pushRecentChannels(current: List<LiveChannel>, channel: LiveChannel): List<LiveChannel> {
        return (listOf(channel) + current.asSequence()
            .filterNot { item -> item.streamId == channel.streamId }
            .take(19)
            .toList())
    }
    /**
     * Refills the episode picker after leaving a series player when no episodes were cached. Only
     * a non-empty fetch is cached, and the result applies only if the screen is still home on the
     * Series tab. The preferred episode is the given one, else the saved last episode.
     */
    private fun restoreSeriesEpisodePicker(seriesId: String, fallbackTitle: String, fallbackPlayerEpisodeId: String?) {
        val auth = state.value.auth ?: return
        val safeSeriesId = seriesId.trim()
        if (safeSeriesId.isBlank()) return
        viewModelScope.launch {
            val episodes = seriesEpisodesCache[safeSeriesId]
                ?: repository.fetchSeriesEpisodes(safeSeriesId, auth).also { fetched ->
                    if (fetched.isNotEmpty()) seriesEpisodesCache[safeSeriesId] = fetched
                }
            if (episodes.isEmpty()) return@launch
            val current = state.value
            if (current.screen != ScreenState.Home || current.homeSection != HomeSection.Series) return@launch
            val seriesItem = resolveSeriesById(safeSeriesId)
            val title = seriesItem?.name?.takeIf { it.isNotBlank() } ?: fallbackTitle.ifBlank { "Serie" }
            val preferredId = fallbackPlayerEpisodeId?.takeIf { it.isNotBlank() }
                ?: repository.loadLastSeriesEpisodeId(safeSeriesId).takeIf { it.isNotBlank() }
            updateState {
                it.copy(
                    episodePickerSeriesId = safeSeriesId,
                    episodePickerSeriesTitle = title,
                    episodePickerEpisodes = episodes,
                    episodePickerLastEpisodeId = preferredId
                )
            }
        }
    }

    // Recommendation lists paired with a lookup of their items by id.
    private data class LiveRecommendationPayload(
        val recommendations: List<PlayerRecommendation>,
        val byId: Map<String, LiveChannel>
    )
    private data class MovieRecommendationPayload(
        val recommendations: List<PlayerRecommendation>,
        val byId: Map<String, VodItem>
    )
    private data class SeriesRecommendationPayload(
        val recommendations: List<PlayerRecommendation>,
        val byId: Map<String, SeriesItem>
    )

    // Actions held back until the parental check has been passed.
    sealed interface PendingParentalAction {
        /**
         * Only ids are kept, so the replay looks the item up again and does nothing when it is
         * gone.
         */
        data class OpenLiveChannel(val streamId: String) : PendingParentalAction
        data class OpenMovie(val streamId: String) : PendingParentalAction
        data class OpenSeries(val seriesId: String) : PendingParentalAction
        data class SelectCategory(val section: HomeSection, val categoryId: String) : PendingParentalAction
        data object OpenManager : PendingParentalAction
    }

    // Playback held back until the user has chosen whether to resume.
    private sealed interface PendingResumeAction {
        /**
         * Unlike the parental actions, these keep the full objects, including the episode order
         * and the busy handling needed to start playback later.
         */
        data class Movie(val movie: VodItem) : PendingResumeAction
        data class SeriesEpisodePlayback(
            val series: SeriesItem,
            val episode: SeriesEpisode,
            val orderedEpisodes: List<SeriesEpisode>,
            val markBusyFalse: Boolean
        ) : PendingResumeAction
    }

    companion object {
        /**
         * Wrong Verify entries allowed in one prompt before the lockout.
         */
        private const val MAX_PARENTAL_ATTEMPTS = 5
        /**
         * Both thresholds are 15 s: one decides when resume is offered, the other when an episode
         * is marked as watched.
         */
        private const val MIN_RESUME_PROMPT_MS = 15000L
        private const val MIN_SERIES_WATCH_MARK_MS = 15000L
        /**
         * Length of the lockout after the last allowed wrong PIN.
         */
        private const val PARENTAL_LOCKOUT_MS = 60000L
        /**
         * Category ids for PIN prompts that are not about content. The onboarding id lets
         * dismissParentalPrompt recognise the setup offer.
         */
        private const val PARENTAL_ONBOARDING_CATEGORY_ID = "parental_onboarding"
        private const val PARENTAL_SETTINGS_CATEGORY_ID = "parental_settings"
        /**
         * Values for pendingTvScene, set by closePlayer.
         */
        private const val TV_SCENE_LIVE = "live"
        private const val TV_SCENE_MOVIES = "movies"
        private const val TV_SCENE_SERIES = "series"
        /**
         * Cap for movie and series recommendations; live recommendations use 18 instead.
         */
        private const val MAX_RECOMMENDATION_ITEMS = 16
        /**
         * Number of similar TMDB ids requested per lookup.
         */
        private const val TMDB_MAX_SIMILAR_IDS = 48
    }

}
