/*
 * Chooses a device profile, draws exactly one screen for the current state.screen and then checks
 * each overlay field of the state in a fixed order, calling a dialog for every one that is set.
 * State only flows in as AppUiState and out as callback calls, so several dialogs can be composed
 * in the same pass when several fields are set together. The loading screen and the message dialog
 * share state.message: on Loading it is shown inline with a retry, on every other screen as a
 * dialog.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.tornetia.iptv.player.AppModeOverrides
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.LiveDecoderPreference
import com.tornetia.iptv.player.data.LivePlayerEnginePreference
import com.tornetia.iptv.player.data.LiveStreamFormatPreference
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.data.VodItem

/**
 * Root of the UI: draws the screen state.screen names, then over it every dialog whose field in
 * state is set. All actions go out through the callbacks; nothing here changes the state itself.
 */
@Composable
internal fun RemotoApp(
    state: AppUiState,
    onRetryBootstrap: () -> Unit,
    onSubmitCode: (String) -> Unit,
    onSubmitLogin: (String, String) -> Unit,
    onSelectHomeSection: (HomeSection) -> Unit,
    onSelectLiveCategory: (String) -> Unit,
    onUpdateLiveQuery: (String) -> Unit,
    onOpenLiveChannel: (LiveChannel) -> Unit,
    onPreviewHomeLiveChannel: (LiveChannel) -> Unit,
    onRequestHomeLiveEpg: (String) -> Unit,
    onSelectMovieCategory: (String) -> Unit,
    onUpdateMovieQuery: (String) -> Unit,
    onOpenMovie: (VodItem) -> Unit,
    onSelectSeriesCategory: (String) -> Unit,
    onUpdateSeriesQuery: (String) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onOpenTrailer: (TmdbTrailer, String) -> Unit,
    onPrefetchSearchCatalogs: () -> Unit,
    onConsumePendingTvScene: () -> Unit,
    onPlaySeriesEpisodeFromPicker: (String) -> Unit,
    onCloseSeriesEpisodePicker: () -> Unit,
    onContinuePlaybackFromPrompt: () -> Unit,
    onRestartPlaybackFromPrompt: () -> Unit,
    onDismissPlaybackResumePrompt: () -> Unit,
    onClosePlayer: () -> Unit,
    onPlayNextEpisode: () -> Unit,
    onOpenPlayerRecommendation: (String) -> Unit,
    onOpenSourceDownFallback: () -> Unit,
    onRefreshPlayerEpg: () -> Unit,
    onVodProgress: (Long, Long, Boolean) -> Unit,
    onUpdateLiveStreamFormat: (LiveStreamFormatPreference) -> Unit,
    onUpdateLivePlayerEngine: (LivePlayerEnginePreference) -> Unit,
    onUpdateLiveDecoder: (LiveDecoderPreference) -> Unit,
    onUpdateLiveBufferSizeLimit: (Int) -> Unit,
    onOpenParentalControl: () -> Unit,
    onStartParentalSetupFromLoginPrompt: () -> Unit,
    onSkipParentalSetupAtLogin: () -> Unit,
    onSubmitParentalPin: (String) -> Unit,
    onDismissParentalPrompt: () -> Unit,
    onDismissParentalManager: () -> Unit,
    onSelectParentalManagerSection: (HomeSection) -> Unit,
    onSetParentalCategoryBlocked: (HomeSection, String, Boolean) -> Unit,
    onLockParentalSession: () -> Unit,
    onLogout: () -> Unit,
    onInstallUpdate: (String) -> Unit,
    onDismissUpdatePrompt: () -> Unit,
    onClearMessage: () -> Unit,
) {
    // The build toggle wins over what the device reports.
    val profile = rememberDeviceProfile().let {
        // The detected profile is still obtained on every composition and only then replaced, so
        // the forced TV case always yields isTv true, isPhone false and isWideLayout true,
        // whatever the device reports.
        if (AppModeOverrides.FORCE_TV_MODE) DeviceProfile(isTv = true, isPhone = false, isWideLayout = true) else it
    }
    // Binding screen lets the Player and Trailer branches use it smart-cast, passing the player
    // state itself and the trailer title and URL; the trailer closes through the same
    // onClosePlayer callback as the player, and the player switches channels through
    // onOpenLiveChannel.
    when (val screen = state.screen) {
        ScreenState.Loading -> RemotoAppLoadingScreen(state, onRetryBootstrap)
        ScreenState.EnterCode -> RemotoAppAccessCodeScreen(state, onSubmitCode)
        ScreenState.Login -> RemotoAppLoginScreen(state, onSubmitLogin)
        // Only Home receives the profile among the screens, along with the catalog, live settings,
        // parental and logout callbacks.
        ScreenState.Home -> RemotoAppHomeScreen(
            state = state,
            profile = profile,
            onRetryBootstrap = onRetryBootstrap,
            onSelectHomeSection = onSelectHomeSection,
            onSelectLiveCategory = onSelectLiveCategory,
            onUpdateLiveQuery = onUpdateLiveQuery,
            onOpenLiveChannel = onOpenLiveChannel,
            onPreviewHomeLiveChannel = onPreviewHomeLiveChannel,
            onRequestHomeLiveEpg = onRequestHomeLiveEpg,
            onSelectMovieCategory = onSelectMovieCategory,
            onUpdateMovieQuery = onUpdateMovieQuery,
            onOpenMovie = onOpenMovie,
            onSelectSeriesCategory = onSelectSeriesCategory,
            onUpdateSeriesQuery = onUpdateSeriesQuery,
            onOpenSeries = onOpenSeries,
            onOpenTrailer = onOpenTrailer,
            onPrefetchSearchCatalogs = onPrefetchSearchCatalogs,
            onConsumePendingTvScene = onConsumePendingTvScene,
            onUpdateLiveStreamFormat = onUpdateLiveStreamFormat,
            onUpdateLivePlayerEngine = onUpdateLivePlayerEngine,
            onUpdateLiveDecoder = onUpdateLiveDecoder,
            onUpdateLiveBufferSizeLimit = onUpdateLiveBufferSizeLimit,
            onOpenParentalControl = onOpenParentalControl,
            onLockParentalSession = onLockParentalSession,
            onLogout = onLogout,
        )
        is ScreenState.Player -> PlayerScreen(
            player = screen,
            state = state,
            onClose = onClosePlayer,
            onVodProgress = onVodProgress,
            onPlayNextEpisode = onPlayNextEpisode,
            onOpenRecommendation = onOpenPlayerRecommendation,
            onSourceDownFallback = onOpenSourceDownFallback,
            onRefreshEpg = onRefreshPlayerEpg,
            onSwitchLiveChannel = onOpenLiveChannel,
        )
        is ScreenState.Trailer -> TrailerWebScreen(screen.title, screen.url, onClosePlayer)
    }

    // The picker is shown whenever a series id is set, on any screen, and is composed after the
    // screen so it is drawn over it.
    if (state.episodePickerSeriesId != null) {
        RemotoAppEpisodePickerDialog(
            state = state,
            profile = profile,
            onPlayEpisode = onPlaySeriesEpisodeFromPicker,
            onOpenTrailer = onOpenTrailer,
            onDismiss = onCloseSeriesEpisodePicker,
        )
    }
    // The prompt object itself is handed over; continue, restart and dismiss each go to their own
    // callback, and nothing here clears the field.
    state.playbackResumePrompt?.let {
        RemotoAppPlaybackResumeDialog(
            prompt = it,
            onContinue = onContinuePlaybackFromPrompt,
            onRestart = onRestartPlaybackFromPrompt,
            onDismiss = onDismissPlaybackResumePrompt,
        )
    }
    // The callbacks are passed by position: start setup first, then skip.
    if (state.parentalSetupPromptVisible) {
        RemotoAppParentalSetupDialog(onStartParentalSetupFromLoginPrompt, onSkipParentalSetupAtLogin)
    }
    // Closing, locking and blocking categories all go out through callbacks; visibility stays
    // under the control of parentalManagerVisible in the state.
    if (state.parentalManagerVisible) {
        RemotoAppParentalManagerDialog(
            state = state,
            onSelectSection = onSelectParentalManagerSection,
            onSetCategoryBlocked = onSetParentalCategoryBlocked,
            onLock = onLockParentalSession,
            onDismiss = onDismissParentalManager,
        )
    }
    // Positional order is prompt, submit PIN, dismiss; the update dialog below follows the same
    // pattern with install and dismiss.
    state.parentalPrompt?.let { RemotoAppParentalPinDialog(it, onSubmitParentalPin, onDismissParentalPrompt) }
    state.updatePrompt?.let { RemotoAppUpdateDialog(it, onInstallUpdate, onDismissUpdatePrompt) }
    // On the loading screen the message is the bootstrap error, shown there beside the retry.
    if (state.screen != ScreenState.Loading) {
        // The dialog stays until onClearMessage leads to a state without a message.
        state.message?.let { RemotoAppMessageDialog(it, onClearMessage) }
    }
}

/**
 * Progress while the app starts; when the start failed, the error and a retry instead.
 */
@Composable
private fun RemotoAppLoadingScreen(state: AppUiState, onRetryBootstrap: () -> Unit) {
    // Fills the screen with 24 dp padding and centers the column, so spinner, text and button stay
    // in the middle at any size.
    Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Reading the property once into a local lets the null checks below smart-cast it for
            // Text.
            val message = state.message
            // Three cases: no message gives only the spinner; a message while busy (for example
            // during a retry) gives spinner, error and button together; a message while not busy
            // gives error and button only.
            if (message == null || state.isBusy) {
                CircularProgressIndicator()
            }
            // The retry button appears only beside an error, so a normal start offers no way to
            // restart the bootstrap.
            if (message != null) {
                Text(message, textAlign = TextAlign.Center)
                Button(onClick = onRetryBootstrap, content = LoadingRetryButtonLabel)
            }
        }
    }
}
