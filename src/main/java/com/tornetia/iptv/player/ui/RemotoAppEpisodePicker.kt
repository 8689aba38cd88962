package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.tornetia.iptv.player.data.EpisodeNumberThenComparator
import com.tornetia.iptv.player.data.SeasonNumberComparator
import com.tornetia.iptv.player.data.SeriesEpisodeTitleThenComparator
import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.ui.theme.LX

/**
 * The episode picker of the series the view model opened: seasons in order, the episodes of the
 * chosen season, and the episode watched last (or the season's first) ready to play. TVs get the
 * two-pane detail row, phones and tablets the single-column picker.
 */
@Composable
internal fun RemotoAppEpisodePickerDialog(
    state: AppUiState,
    profile: DeviceProfile,
    onPlayEpisode: (String) -> Unit,
    onOpenTrailer: (TmdbTrailer, String) -> Unit,
    onDismiss: () -> Unit,
) {
    val seriesId = state.episodePickerSeriesId ?: return
    val seriesTitle = state.episodePickerSeriesTitle.orEmpty()
    val lastEpisodeId = state.episodePickerLastEpisodeId
    val media = state.seriesMetadata[seriesId] ?: state.seriesSearchMetadata[seriesId]
    val trailer = media?.primaryTrailer
    // Season, then episode number, then title.
    val sortedEpisodes = remember(state.episodePickerEpisodes) {
        state.episodePickerEpisodes.sortedWith(
            SeriesEpisodeTitleThenComparator(EpisodeNumberThenComparator(SeasonNumberComparator()))
        )
    }
    val orderedSeasons = remember(sortedEpisodes) { sortedEpisodes.map { it.seasonNumber }.distinct() }
    // Opens on the season of the episode watched last.
    val selectedSeason = remember(seriesId, orderedSeasons) {
        mutableStateOf(
            sortedEpisodes.firstOrNull { it.episodeId == lastEpisodeId }?.seasonNumber ?: orderedSeasons.firstOrNull()
        )
    }
    val visibleEpisodes = sortedEpisodes.filter { it.seasonNumber == selectedSeason.value }
    val highlightedEpisode = visibleEpisodes.firstOrNull { it.episodeId == lastEpisodeId } ?: visibleEpisodes.firstOrNull()
    val selectedSeasonLabel = selectedSeason.value?.let { "Temporada $it" } ?: "Episodios"
    val subtitle = listOfNotNull(
        media?.year?.takeIf { it.isNotBlank() },
        media?.genres?.take(2)?.joinToString(", ")?.takeIf { it.isNotBlank() },
    ).joinToString(" • ")
    // The pickers pass the trailer title as optional; the view model wants a string.
    val openTrailer: (TmdbTrailer, String?) -> Unit = remember(onOpenTrailer) {
        { trailerToOpen, title -> onOpenTrailer(trailerToOpen, title.orEmpty()) }
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .onPreviewKeyEvent(remember(onDismiss) { TvSeriesDetailBackKeyHandler(onDismiss) }),
            color = LX.superficie,
        ) {
            if (profile.isTv) {
                val seasonFocusRequesters = remember(orderedSeasons) { List(orderedSeasons.size) { FocusRequester() } }
                val episodeFocusRequesters = remember(visibleEpisodes) { List(visibleEpisodes.size) { FocusRequester() } }
                TvSeriesDetailDialogRow(
                    selectedEpisode = highlightedEpisode,
                    lastEpisodeId = lastEpisodeId,
                    tmdb = media,
                    seriesTitle = seriesTitle,
                    subtitle = subtitle,
                    overview = media?.overview.orEmpty(),
                    seasonCount = orderedSeasons.size,
                    sortedEpisodes = sortedEpisodes,
                    tmdbRating = media?.rating?.takeIf { it > 0.0 }?.let { "%.1f".format(it) }.orEmpty(),
                    trailer = trailer,
                    onSelectEpisode = onPlayEpisode,
                    onDismiss = onDismiss,
                    onOpenTrailer = openTrailer,
                    orderedSeasons = orderedSeasons,
                    visibleEpisodes = visibleEpisodes,
                    seasonFocusRequesters = seasonFocusRequesters,
                    focusedSeason = remember(seriesId) { mutableStateOf<Int?>(null) },
                    selectedSeason = selectedSeason,
                    episodeFocusRequesters = episodeFocusRequesters,
                    focusedEpisodeId = remember(seriesId) { mutableStateOf<String?>(null) },
                ).Content()
            } else {
                SeriesEpisodePickerDialogContent(
                    denseLayout = profile.isPhone,
                    media = media,
                    seriesTitle = seriesTitle,
                    subtitle = subtitle,
                    highlightedEpisode = highlightedEpisode,
                    onSelectEpisode = onPlayEpisode,
                    lastEpisodeId = lastEpisodeId,
                    trailer = trailer,
                    onOpenTrailer = openTrailer,
                    trailerTitle = media?.title?.ifBlank { null } ?: seriesTitle,
                    onDismiss = onDismiss,
                    orderedSeasons = orderedSeasons,
                    selectedSeasonLabel = selectedSeasonLabel,
                    sortedEpisodes = sortedEpisodes,
                    selectedSeason = selectedSeason,
                    visibleEpisodes = visibleEpisodes,
                ).Content()
            }
        }
    }
}
