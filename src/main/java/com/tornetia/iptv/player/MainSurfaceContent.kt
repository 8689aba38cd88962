package com.tornetia.iptv.player

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import com.tornetia.iptv.player.ui.RemotoApp

/**
 * Lets the activity's UI be called like a composable function. The view model is read from the
 * activity each time this composes.
 */
internal class MainSurfaceContent(
    private val activity: MainActivity,
) {
    @Composable
    operator fun invoke() {
        Surface {
            // RemotoApp takes these arguments by position, so their order must match its parameter
            // list. Callbacks with identical signatures could be swapped without a compile error.
            val viewModel = activity.viewModel
            // Each callback is bound to the ViewModel, except the external-link one, which the activity handles.
            RemotoApp(
                viewModel.state.value,
                viewModel::onServerUrlChange,
                viewModel::onLogin,
                viewModel::onSelectCategory,
                viewModel::onSelectChannel,
                viewModel::onSearchQueryChange,
                viewModel::onToggleFavorite,
                viewModel::onSelectMovie,
                viewModel::onSelectSeries,
                viewModel::onSelectSeason,
                viewModel::onSelectEpisode,
                viewModel::onPlayChannel,
                viewModel::onPlayMovie,
                viewModel::onPlayEpisode,
                viewModel::onSelectTab,
                viewModel::onSelectLanguage,
                viewModel::onSelectProfile,
                viewModel::onSavePlaybackPosition,
                viewModel::onDeleteProfile,
                viewModel::onLogout,
                viewModel::onSetParentalPin,
                viewModel::onRefresh,
                viewModel::onBack,
                viewModel::onClosePlayer,
                viewModel::onAddProfile,
                viewModel::onOpenSettings,
                viewModel::onCloseSettings,
                viewModel::onOpenAbout,
                viewModel::onCloseAbout,
                viewModel::onSetPlayerEngine,
                viewModel::onSetBufferSize,
                viewModel::onClearCache,
                viewModel::onRetry,
                viewModel::onDismissError,
                viewModel::onSelectEpgDate,
                viewModel::onNextChannel,
                viewModel::onPreviousChannel,
                viewModel::onOpenSearch,
                viewModel::onCloseSearch,
                viewModel::onSelectAudioTrack,
                viewModel::onReportProblem,
                viewModel::onDismissUpdate,
                activity::openExternalLink,
                viewModel::onOpenFavorites,
                viewModel::onOpenHistory,
                viewModel::onClearHistory,
                viewModel::onDismissDialog,
            )
        }
    }
}
