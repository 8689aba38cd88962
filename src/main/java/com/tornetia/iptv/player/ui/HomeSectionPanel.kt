/*
 * Renders the home section area: a header row with the label the caller supplies, reload and close
 * actions, an optional progress bar, and then the pane chosen by state.homeSection. Each pane gets
 * its category lists from PreparedData and its selection, query and item lists from AppUiState.
 * The caller's callbacks are passed on unchanged, so every change to app state happens outside
 * this function. The only local write is the close action, which sets showSectionContent to false.
 * Showing the panel again is left to whoever owns that state.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.PreparedData
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.data.VodItem

/**
 * Draws a header (section title, reload, close) above the pane for state.homeSection. Any other
 * section shows only the header.
 */
@Composable
internal fun HomeSectionPanel(
    state: AppUiState,
    data: PreparedData,
    profile: DeviceProfile,
    onSelectLiveCategory: (String) -> Unit,
    onUpdateLiveQuery: (String) -> Unit,
    onOpenChannel: (LiveChannel) -> Unit,
    onSelectMovieCategory: (String) -> Unit,
    onUpdateMovieQuery: (String) -> Unit,
    onOpenMovie: (VodItem) -> Unit,
    onOpenTrailer: (TmdbTrailer, String?) -> Unit,
    onSelectSeriesCategory: (String) -> Unit,
    onUpdateSeriesQuery: (String) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    sectionLabel: String,
    onRetryBootstrap: () -> Unit,
    showSectionContent: MutableState<Boolean>
) {
    // The 8.dp spacing also applies to the progress bar, so the pane moves down while the bar is
    // shown.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // SpaceBetween pins the title to the left edge and the pair of actions to the right,
        // whatever the length of the label.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label is not derived from state.homeSection, so the caller must pass the one
            // that matches the pane shown below.
            Text(
                sectionLabel,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            // The outer row centers this group against the title. Inside it, the two actions align
            // to the top with each other and sit 8 dp apart.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Reload calls onRetryBootstrap directly without checking isBusy, so it can be
                // triggered while the progress bar is already showing.
                HeaderAction(Icons.Rounded.Refresh, "Recargar", onRetryBootstrap)
                // Closing hides the section panel
                HeaderAction(Icons.Rounded.Close, "Cerrar", remember { { showSectionContent.value = false } })
            }
        }
        // Shown only while isBusy. The pane below still renders at the same time.
        if (state.isBusy) {
            // Spans the full width and sits between the header and the pane.
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        // Selection ids and queries come from state while category lists come from data. A
        // selected id with no match in the categories is still passed through as it is.
        when (state.homeSection) {
            // channels comes from UI state, while allChannels is the full list from PreparedData.
            // Both are passed in.
            HomeSection.Live -> LivePane(
                categories = data.liveCategories,
                selectedCategoryId = state.selectedLiveCategoryId,
                channels = state.visibleChannels,
                allChannels = data.liveChannels,
                parentalBlockedCategoryIds = state.parentalBlockedLiveCategoryIds,
                searchQuery = state.liveQuery,
                recentChannels = state.continueWatchingChannels,
                deviceProfile = profile,
                onSelectCategory = onSelectLiveCategory,
                onSearchChange = onUpdateLiveQuery,
                onChannelClick = onOpenChannel
            )

            // Movies and Series share onOpenTrailer. Only Movies gets a continue-watching list.
            HomeSection.Movies -> MoviePane(
                categories = data.movieCategories,
                selectedCategoryId = state.selectedMovieCategoryId,
                movies = state.movies,
                movieMetadata = state.movieMetadata,
                movieSearchItems = state.movieSearchItems,
                movieSearchMetadata = state.movieSearchMetadata,
                movieSearchLoading = state.movieSearchLoading,
                searchQuery = state.movieQuery,
                continueWatchingItems = state.continueWatchingMovies,
                deviceProfile = profile,
                onSelectCategory = onSelectMovieCategory,
                onSearchChange = onUpdateMovieQuery,
                onMovieClick = onOpenMovie,
                onTrailerClick = onOpenTrailer
            )

            // Categories come from data.tvShowCategories. Every branch receives the same
            // DeviceProfile, so the layout choices inside the panes follow one profile.
            HomeSection.Series -> SeriesPane(
                categories = data.tvShowCategories,
                selectedCategoryId = state.selectedSeriesCategoryId,
                series = state.series,
                seriesMetadata = state.seriesMetadata,
                seriesSearchItems = state.seriesSearchItems,
                seriesSearchMetadata = state.seriesSearchMetadata,
                seriesSearchLoading = state.seriesSearchLoading,
                searchQuery = state.seriesQuery,
                deviceProfile = profile,
                onSelectCategory = onSelectSeriesCategory,
                onSearchChange = onUpdateSeriesQuery,
                onSeriesClick = onOpenSeries,
                onTrailerClick = onOpenTrailer
            )

            // Platforms gets no categories or query. It uses the same movie and series search
            // results and metadata as the Movies and Series panes.
            HomeSection.Platforms -> PlatformsPane(
                deviceProfile = profile,
                movieSearchItems = state.movieSearchItems,
                seriesSearchItems = state.seriesSearchItems,
                movieSearchMetadata = state.movieSearchMetadata,
                seriesSearchMetadata = state.seriesSearchMetadata,
                onOpenMovie = onOpenMovie,
                onOpenSeries = onOpenSeries
            )

            else -> {}
        }
    }
}
