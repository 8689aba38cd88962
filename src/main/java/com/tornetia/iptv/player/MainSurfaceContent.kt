/*
 * Builds the activity's root Compose content, a Material surface hosting RemotoApp, which receives
 * the view model's current state and one callback object per user action. Almost every callback is
 * a small object wrapping the view model. Only the update installer wraps the activity instead.
 * RemotoApp calls these objects, and the view model then changes its state.
 */
package com.tornetia.iptv.player

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import com.tornetia.iptv.player.ui.RemotoApp

/**
 * Holds the activity rather than only its view model, so the activity-level update installer and
 * the view model can both be reached from one reference.
 */
internal class MainSurfaceContent(
    private val activity: MainActivity,
) {
    @Composable
    operator fun invoke() {
        // Surface supplies the Material background and content colour beneath the whole app UI.
        Surface {
            // Each callback is a function object bound to the view model, except the update
            // installer, which the activity handles. Passed by name, so the order does not matter.
            val viewModel = activity.viewModel
            // State is passed as a single snapshot of viewModel.state.value. None of the wrapper
            // objects is remembered, so each composition of this block creates them anew.
            RemotoApp(
                state = viewModel.state.value,
                onRetryBootstrap = Bootstrap(viewModel),
                onSubmitCode = SubmitCodeReference(viewModel),
                onSubmitLogin = SubmitLoginReference(viewModel),
                onSelectHomeSection = SelectHomeSectionReference(viewModel),
                onSelectLiveCategory = SelectLiveCategory(viewModel),
                onUpdateLiveQuery = UpdateLiveQuery(viewModel),
                onOpenLiveChannel = OpenLiveChannelReference(viewModel),
                onPreviewHomeLiveChannel = PreviewHomeLiveChannelReference(viewModel),
                onRequestHomeLiveEpg = RequestHomeLiveEpgReference(viewModel),
                onSelectMovieCategory = SelectMovieCategory(viewModel),
                onUpdateMovieQuery = UpdateMovieQuery(viewModel),
                onOpenMovie = OpenMovieReference(viewModel),
                onSelectSeriesCategory = SelectSeriesCategory(viewModel),
                onUpdateSeriesQuery = UpdateSeriesQuery(viewModel),
                onOpenSeries = OpenSeriesReference(viewModel),
                onOpenTrailer = OpenTrailerReference(viewModel),
                onPrefetchSearchCatalogs = PrefetchSearchCatalogs(viewModel),
                onConsumePendingTvScene = ConsumePendingTvScene(viewModel),
                onPlaySeriesEpisodeFromPicker = PlaySeriesEpisodeFromPickerReference(viewModel),
                onCloseSeriesEpisodePicker = CloseSeriesEpisodePickerReference(viewModel),
                onContinuePlaybackFromPrompt = ContinuePlaybackFromPromptReference(viewModel),
                onRestartPlaybackFromPrompt = RestartPlaybackFromPromptReference(viewModel),
                onDismissPlaybackResumePrompt = DismissPlaybackResumePromptReference(viewModel),
                onClosePlayer = ClosePlayerReference(viewModel),
                onPlayNextEpisode = PlayNextEpisodeFromPlayerReference(viewModel),
                onOpenPlayerRecommendation = OpenPlayerRecommendationReference(viewModel),
                onOpenSourceDownFallback = OpenSourceDownFallbackFromPlayerReference(viewModel),
                onRefreshPlayerEpg = RefreshPlayerEpgReference(viewModel),
                onVodProgress = UpdatePlayerVodProgressReference(viewModel),
                onUpdateLiveStreamFormat = UpdateLiveStreamFormatPreferenceReference(viewModel),
                onUpdateLivePlayerEngine = UpdateLivePlayerEnginePreferenceReference(viewModel),
                onUpdateLiveDecoder = UpdateLiveDecoderPreferenceReference(viewModel),
                onUpdateLiveBufferSizeLimit = UpdateLiveBufferSizeLimitReference(viewModel),
                onOpenParentalControl = OpenParentalControl(viewModel),
                onStartParentalSetupFromLoginPrompt = StartParentalSetupFromLoginPrompt(viewModel),
                onSkipParentalSetupAtLogin = SkipParentalSetupAtLogin(viewModel),
                onSubmitParentalPin = SubmitParentalPin(viewModel),
                onDismissParentalPrompt = DismissParentalPrompt(viewModel),
                onDismissParentalManager = DismissParentalManager(viewModel),
                onSelectParentalManagerSection = SelectParentalManagerSection(viewModel),
                onSetParentalCategoryBlocked = SetParentalCategoryBlocked(viewModel),
                onLockParentalSession = LockParentalSession(viewModel),
                onLogout = LogoutReference(viewModel),
                onInstallUpdate = OpenUpdateInstaller(activity),
                onDismissUpdatePrompt = DismissUpdatePrompt(viewModel),
                onClearMessage = ClearMessage(viewModel),
            )
        }
    }
}
