/*
 * Lays out a series detail pane as one column: a header with the episode count, an optional row of
 * season cards, a spotlight card for the selected episode, and then the episode list. The caller
 * owns every state and focus requester. This code reads the selected season and episode, and
 * records a season number or episode id whenever that card gains focus. Choosing an episode goes
 * back out through onSelectEpisode.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tornetia.iptv.player.data.SeriesEpisode
import com.tornetia.iptv.player.ui.theme.LX

@Composable
internal fun SeriesDetailContent(
    orderedSeasons: List<Int>,
    selectedEpisode: SeriesEpisode?,
    lastEpisodeId: String?,
    visibleEpisodes: List<SeriesEpisode>,
    seasonFocusRequesters: List<FocusRequester>,
    focusedSeasonState: MutableState<Int?>,
    selectedSeasonState: MutableState<Int?>,
    episodeFocusRequesters: List<FocusRequester>,
    onSelectEpisode: (String) -> Unit,
    focusedEpisodeState: MutableState<String?>,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The count is taken from whatever list the caller passes, so an empty list shows "0
        // disponibles".
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("EPISODIOS", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(
                "${visibleEpisodes.size} disponibles",
                style = MaterialTheme.typography.labelLarge,
                color = LX.textoApagado
            )
        }

        // With no seasons the row is skipped, and the episode list becomes the first focusable
        // group.
        if (orderedSeasons.isNotEmpty()) {
            LazyRow(
                modifier = Modifier.fillMaxWidth().focusGroup(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Season numbers serve as item keys, so each season must appear only once. The
                // requester is looked up by position and is null past the end of
                // seasonFocusRequesters. Losing focus leaves focusedSeasonState unchanged.
                itemsIndexed(orderedSeasons, key = { _, season -> season }) { index, season ->
                    SeriesSeasonCard(
                        season = season,
                        isSelected = selectedSeasonState.value == season,
                        onFocusChanged = { isFocused ->
                            if (isFocused) focusedSeasonState.value = season
                        },
                        focusRequester = seasonFocusRequesters.getOrNull(index),
                        nextFocus = episodeFocusRequesters.firstOrNull()
                    )
                }
            }
        }

        // A saved mark needs a non-blank lastEpisodeId, so a blank id never marks an episode, even
        // one whose own id is blank.
        if (selectedEpisode != null) {
            SeriesEpisodeSpotlightCard(
                title = "AHORA SELECCIONADO",
                episode = selectedEpisode,
                isSaved = !lastEpisodeId.isNullOrBlank() && selectedEpisode.episodeId == lastEpisodeId,
                includeTechInfo = true
            )
        }

        // The shared builder adds the episode cards, or an empty-state row, inside their own focus
        // group, separate from the season row.
        LazyColumn(
            modifier = Modifier.fillMaxSize().focusGroup(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            tvEpisodeListContent(
                visibleEpisodes,
                lastEpisodeId,
                episodeFocusRequesters,
                onSelectEpisode,
                focusedEpisodeState
            )
        }
    }
}
