package com.tornetia.iptv.player.ui

import android.app.Application
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.RemotoRepository
import com.tornetia.iptv.player.data.SeriesEpisode
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.launcher.TvHomeRecommendationPublisher
import kotlinx.coroutines.launch

/**
 * Holds the screen state and the per-session caches. logout() resets all of them and reloads the
 * parental data from the repository.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    internal val repository = RemotoRepository(application)
    private val launcherPublisher = TvHomeRecommendationPublisher(application)
    /**
     * The VOD layout mode is read from the repository once, when the ViewModel is created.
     */
    private val state: State<AppUiState> = mutableStateOf(
        AppUiState(
            vodLayoutMode = repository.getVodLayoutMode()
        )
    )
    /**
     * Keyed by seriesId. An empty list that comes back from a fetch is cached too, so that series
     * is not fetched again until logout.
     */
    private val seriesEpisodesCache = mutableMapOf<String, List<SeriesEpisode>>()
    private var pendingLauncherTarget: Pair<String, String>? = null
    private var updateCheckedInSession = false
    private var allMoviesCache: List<VodItem>? = null
    private var allSeriesCache: List<SeriesItem>? = null
    internal var allMoviesMetadataCache: Map<String, TmdbMedia> = emptyMap()
    internal var allSeriesMetadataCache: Map<String, TmdbMedia> = emptyMap()
    private var movieSearchCatalogLoading = false
    private var seriesSearchCatalogLoading = false
    private var recommendationLiveById: Map<String, LiveChannel> = emptyMap()
    private var recommendationMoviesById: Map<String, VodItem> = emptyMap()
    private var recommendationSeriesById: Map<String, SeriesItem> = emptyMap()
    /**
     * Counts wrong PINs in Verify mode. It is reset to 0 whenever a prompt is shown or dismissed
     * and after a correct or newly saved PIN.
     */
    private var parentalFailedAttempts = 0
    /**
     * Set to 60 s after the fifth failed verification. It is reset to 0 on a correct PIN, a saved
     * PIN or logout.
     */
    private var parentalBlockedUntilMs = 0L
    private var parentalSetupCandidatePin = ""
    private var parentalSetupPromptSkippedInSession = false

    private var pendingParentalAction: PendingParentalAction? = null
    private var pendingResumeAction: PendingResumeAction? = null

    /**
     * Blank ids in the resulting Player screen make a later playNextEpisodeFromPlayer() call
     * return at once.
     */
    private fun playNextEpisodeEndUpdate(): AppUiState.() -> AppUiState {
        return {
            copy(
                screen = ScreenState.Player("", ""),
                message = "",
                currentSeriesDetail = null
            )
        }
    }

    fun playNextEpisodeFromPlayer() {
        val currentState = state.value
        val player = currentState.screen as? ScreenState.Player ?: return
        // A blank id leaves no episode to advance from.
        if (player.seriesId.isBlank() || player.episodeId.isBlank()) return
        val auth = currentState.auth ?: return
        viewModelScope.launch {
            val episodes = seriesEpisodesCache[player.seriesId]
                ?: repository.fetchSeriesEpisodes(auth, player.seriesId).also { fetched ->
                    seriesEpisodesCache[player.seriesId] = fetched
                }
            if (episodes.isEmpty()) return@launch
            val currentIndex = episodes.indexOfFirst { it.episodeId == player.episodeId }
            // An episode that is not in the list counts as the end of the series, not as a
            // restart. With [e1, e2, e3] and e3 playing, index 2 + 1 = 3 gives null.
            val nextEpisode = if (currentIndex >= 0) episodes.getOrNull(currentIndex + 1) else null
            if (nextEpisode == null) {
                updateState(playNextEpisodeEndUpdate())
                return@launch
            }
            // Falls back to a minimal item when the series is not in state. A title of "Show •
            // S1E2" gives "Show". A title without "•" is used whole, and a blank result becomes
            // "Serie".
            val currentSeries = getState().value.series.firstOrNull { it.seriesId == player.seriesId }
                ?: SeriesItem(
                    seriesId = player.seriesId,
                    title = player.title.substringBefore("•", player.title).trim().ifBlank { "Serie" },
                    coverImageUrl = "",
                    categoryId = ""
                )
            // The fetched list is passed as orderedEpisodes, so following calls keep the same
            // order.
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
     * Live is checked first, then movies, then series. An id found in several maps opens the first
     * match, and an unknown id does nothing.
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
        updateCheckedInSession = false
        pendingParentalAction = null
        pendingResumeAction = null
        parentalSetupCandidatePin = ""
        parentalFailedAttempts = 0
        parentalBlockedUntilMs = 0L
        parentalSetupPromptSkippedInSession = false
        // Runs in the background. The state update below does not wait for the launcher to be
        // cleared.
        viewModelScope.launch { launcherPublisher.clear() }
        // PIN presence and blocked category ids are read again from the repository, not emptied.
        // Whatever it still stores after logout stays in effect.
        updateState {
            it.copy(
                screen = ScreenState.Login,
                auth = null,
                message = null,
                liveCategories = emptyList(),
                movieCategories = emptyList(),
                seriesCategories = emptyList(),
                liveChannelsByCategory = emptyMap(),
                moviesByCategory = emptyMap(),
                movies = emptyList(),
                series = emptyList(),
                seriesByCategory = emptyMap(),
                moviesMetadata = emptyMap(),
                movieSearchLoading = false,
                seriesSearchLoading = false,
                liveSearchQuery = "",
                movieSearchQuery = "",
                seriesSearchQuery = "",
                movieSearchResults = emptyList(),
                seriesSearchResults = emptyList(),
                selectedMovie = null,
                selectedCategoryId = "",
                currentSeriesDetail = null,
                currentMovieDetail = null,
                seriesEpisodes = emptyList(),
                selectedSeason = null,
                playerRecommendations = emptyList(),
                resumePrompt = null,
                showSearch = false,
                seriesMetadata = emptyMap(),
                updatePrompt = null,
                pendingTvScene = null,
                lastPlayed = null,
                hasParentalPin = repository.hasParentalPin(),
                parentalUnlocked = false,
                parentalPrompt = null,
                showParentalManager = false,
                showParentalSetupPrompt = false,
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
     * Accepting also counts as skipped, so the login prompt is not offered again this session.
     */
    fun startParentalSetupFromLoginPrompt() {
        parentalSetupPromptSkippedInSession = true
        showParentalPinPrompt(
            hasPin = false,
            mode = ParentalPromptMode.Create,
            section = HomeSection.Movies,
            categoryId = "parental_onboarding",
            categoryName = "Control parental",
            description = "Configura un PIN de 4 dígitos para proteger categorías sensibles.",
            pendingAction = PendingParentalAction.OpenManager
        )
    }

    fun skipParentalSetupAtLogin() {
        parentalSetupPromptSkippedInSession = true
        updateState(skipParentalSetupAtLoginUpdate())
    }

    fun openParentalControl() {
        val hasPin = repository.hasParentalPin()
        // A saved PIN plus an unlocked session opens the manager directly. Otherwise the user
        // verifies the existing PIN or creates a new one.
        if (hasPin && state.value.parentalUnlocked) {
            showParentalManager(HomeSection.Live)
            return
        }
        showParentalPinPrompt(
            hasPin = hasPin,
            mode = if (hasPin) ParentalPromptMode.Verify else ParentalPromptMode.Create,
            section = HomeSection.Movies,
            categoryId = "parental_settings",
            categoryName = "Control parental",
            description = if (hasPin) "Ingresa tu PIN para administrar categorías protegidas." else "Configura un PIN de 4 dígitos para activar el control parental.",
            pendingAction = PendingParentalAction.OpenManager
        )
    }

    private fun showParentalPinPrompt(
        hasPin: Boolean,
        mode: ParentalPromptMode,
        section: HomeSection,
        categoryId: String,
        categoryName: String,
        description: String,
        pendingAction: PendingParentalAction
    ) {
        // Every new prompt discards a half-entered candidate PIN and the failure count.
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

    fun setParentalCategoryBlocked(section: HomeSection, categoryId: String, blocked: Boolean) {
        val normalized = categoryId.trim()
        // Blank ids and "all", "fav" and "mostviewed" in any letter case are never stored or
        // removed.
        if (normalized.isBlank() ||
            normalized.equals("all", ignoreCase = true) ||
            normalized.equals("fav", ignoreCase = true) ||
            normalized.equals("mostviewed", ignoreCase = true)
        ) return
        when (section) {
            HomeSection.Live -> {
                // The set is persisted before the state changes. For other sections nothing is
                // saved, but visibility is still synced below.
                val next = getState().value.parentalBlockedLiveCategoryIds.toMutableSet()
                if (blocked) next.add(normalized) else next.remove(normalized)
                repository.saveParentalBlockedLiveCategoryIds(next)
                updateState(liveCategoryBlockedUpdate(next))
            }
            HomeSection.Movies -> {
                val next = getState().value.parentalBlockedMovieCategoryIds.toMutableSet()
                if (blocked) next.add(normalized) else next.remove(normalized)
                repository.saveParentalBlockedMovieCategoryIds(next)
                updateState(movieCategoryBlockedUpdate(next))
            }
            HomeSection.Series -> {
                val next = getState().value.parentalBlockedSeriesCategoryIds.toMutableSet()
                if (blocked) next.add(normalized) else next.remove(normalized)
                repository.saveParentalBlockedSeriesCategoryIds(next)
                updateState(seriesCategoryBlockedUpdate(next))
            }
            else -> Unit
        }
        syncParentalVisibility()
    }

    fun lockParentalSession() {
        updateState(lockParentalSessionUpdate())
        syncParentalVisibility()
    }

    fun dismissParentalPrompt() {
        val prompt = state.value.parentalPrompt
        // Closing the onboarding prompt counts as skipping setup for this session.
        if (prompt?.categoryId == "parental_onboarding") {
            parentalSetupPromptSkippedInSession = true
        }
        pendingParentalAction = null
        parentalSetupCandidatePin = ""
        parentalFailedAttempts = 0
        updateState(dismissParentalPromptUpdate())
    }

    fun submitParentalPin(pin: String) {
        val prompt = state.value.parentalPrompt ?: return
        // Keeps only digits and then the first four. "12a34" becomes "1234", "123456" becomes
        // "1234", and "123" is rejected.
        val normalized = pin.filter { it.isDigit() }.take(4)
        if (normalized.length != 4) {
            updateParentalPrompt(prompt.copy(message = "El PIN debe tener 4 dígitos."))
            return
        }

        when (prompt.mode) {
            // Nothing is persisted yet. The candidate must be confirmed by a second, identical
            // entry.
            ParentalPromptMode.Create -> {
                parentalSetupCandidatePin = normalized
                updateParentalPrompt(
                    prompt.copy(
                        mode = ParentalPromptMode.Confirm,
                        subtitle = "Confirma el PIN para proteger contenido +18.",
                        message = null
                    )
                )
            }
            ParentalPromptMode.Confirm -> {
                // On a mismatch the candidate is dropped and the flow returns to Create, so both
                // entries must be made again.
                if (normalized != parentalSetupCandidatePin) {
                    parentalSetupCandidatePin = ""
                    updateParentalPrompt(
                        prompt.copy(
                            mode = ParentalPromptMode.Create,
                            subtitle = "Crea un PIN de 4 dígitos para desbloquear secciones +18.",
                            message = "Los PIN no coinciden. Intenta de nuevo."
                        )
                    )
                    return
                }
                repository.saveParentalPin(normalized)
                parentalSetupCandidatePin = ""
                parentalFailedAttempts = 0
                parentalBlockedUntilMs = 0L
                parentalSetupPromptSkippedInSession = true
                // True when the pending action is one of the content actions. OpenManager or no
                // action gives false.
                val manager = pendingParentalAction is PendingParentalAction.SelectCategory
                        || pendingParentalAction is PendingParentalAction.OpenLiveChannel
                        || pendingParentalAction is PendingParentalAction.OpenMovie
                        || pendingParentalAction is PendingParentalAction.OpenSeries
                updateState(submitParentalPinUpdate(manager))
                applyPendingParentalAction()
                syncParentalVisibility()
            }
            ParentalPromptMode.Verify -> {
                if (!repository.verifyParentalPin(normalized)) {
                    parentalFailedAttempts += 1
                    // Floored at 0. The third failure leaves 2, and the fifth leaves 0 and
                    // triggers the block.
                    val remaining = (5 - parentalFailedAttempts).coerceAtLeast(0)
                    if (remaining <= 0) {
                        // Out of attempts: block PIN entry for one minute
                        parentalBlockedUntilMs = System.currentTimeMillis() + 60_000L
                        // Dropped so that a later correct PIN does not run the action that led to
                        // the lockout.
                        pendingParentalAction = null
                        updateState(submitParentalPinBlockedUpdate())
                        return
                    }
                    updateParentalPrompt(
                        prompt.copy(
                            remainingAttempts = remaining,
                            message = "PIN incorrecto. Intentos restantes: $remaining"
                        )
                    )
                    return
                }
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

    fun consumePendingTvScene() {
        updateState(consumePendingTvSceneUpdate())
    }

    fun openLauncherRecommendation(type: String, contentId: String) {
        // Targets that cannot be normalized are ignored. Valid ones are kept in a field, which
        // logout also clears, before an attempt is made to open them.
        val normalized = normalizeLauncherTarget(type, contentId) ?: return
        pendingLauncherTarget = normalized
        tryOpenPendingLauncherTarget()
    }

    private fun updateParentalPrompt(prompt: ParentalPrompt) {
        updateState(updateParentalPromptUpdate(prompt))
    }

}
