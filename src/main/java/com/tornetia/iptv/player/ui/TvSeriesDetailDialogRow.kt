/*
 * Lays out a series detail dialog as one padded row of two rounded, bordered surfaces. The left
 * surface has a fixed width and hosts SeriesDetailInfoPane, which gets the series metadata, TMDB
 * data, the trailer and the dismiss callbacks. The right surface takes the remaining width and
 * hosts SeriesDetailContent, which gets the season and episode lists. Both panes get the same
 * selectedEpisode, lastEpisodeId and onSelectEpisode, so an episode choice from either side
 * reaches one caller callback.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.tornetia.iptv.player.data.SeriesEpisode
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.ui.theme.LX

/**
 * Every constructor value goes unchanged to one of the two panes. The MutableState fields are
 * passed as holders rather than values, so SeriesDetailContent can read and update focus and
 * selection state owned by the caller.
 */
internal class TvSeriesDetailDialogRow(private val selectedEpisode: SeriesEpisode?, private val lastEpisodeId: String?, private val tmdb: TmdbMedia?, private val seriesTitle: String, private val subtitle: String, private val overview: String, private val seasonCount: Int, private val sortedEpisodes: List<SeriesEpisode>, private val tmdbRating: String, private val trailer: TmdbTrailer?, private val onSelectEpisode: (String) -> Unit, private val onDismiss: () -> Unit, private val onOpenTrailer: (TmdbTrailer, String?) -> Unit, private val orderedSeasons: List<Int>, private val visibleEpisodes: List<SeriesEpisode>, private val seasonFocusRequesters: List<FocusRequester>, private val focusedSeason: MutableState<Int?>, private val selectedSeason: MutableState<Int?>, private val episodeFocusRequesters: List<FocusRequester>, private val focusedEpisodeId: MutableState<String?>) {
    @Composable
    fun Content() {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            // This pane is measured before the weighted pane. The right surface therefore gets
            // only the width left after these 420 dp, the 14 dp spacing and the 16 dp padding on
            // each side.
            Surface(
                modifier = Modifier
                    .width(420.dp)
                    .fillMaxHeight(),
                shape = RoundedCornerShape(14.dp),
                color = Color(0xA0211B2F),
                border = BorderStroke(1.dp, LX.borde18)
            ) {
                // Gets sortedEpisodes as currentSeasonEpisodes, while the right pane gets
                // visibleEpisodes instead.
                SeriesDetailInfoPane(
                    selectedEpisode = selectedEpisode,
                    lastEpisodeId = lastEpisodeId,
                    tmdb = tmdb,
                    seriesTitle = seriesTitle,
                    subtitle = subtitle,
                    overview = overview,
                    seasonCount = seasonCount,
                    currentSeasonEpisodes = sortedEpisodes,
                    tmdbRating = tmdbRating,
                    trailer = trailer,
                    onSelectEpisode = onSelectEpisode,
                    onDismiss = onDismiss,
                    onOpenTrailer = onOpenTrailer
                )
            }

            // weight(1f) is available because this call runs in the Row's scope, and it claims the
            // leftover width.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                shape = RoundedCornerShape(14.dp),
                color = Color(0xA01F1A2C),
                border = BorderStroke(1.dp, LX.borde18)
            ) {
                // Focus and selection holders are passed under renamed parameters such as
                // focusedSeasonState and focusedEpisodeState.
                SeriesDetailContent(
                    orderedSeasons = orderedSeasons,
                    selectedEpisode = selectedEpisode,
                    lastEpisodeId = lastEpisodeId,
                    visibleEpisodes = visibleEpisodes,
                    seasonFocusRequesters = seasonFocusRequesters,
                    focusedSeasonState = focusedSeason,
                    selectedSeasonState = selectedSeason,
                    episodeFocusRequesters = episodeFocusRequesters,
                    onSelectEpisode = onSelectEpisode,
                    focusedEpisodeState = focusedEpisodeId
                )
            }
        }
    }
}
