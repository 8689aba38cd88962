/*
 * Renders the body of a series episode picker in Compose: a header with the title and a close
 * control, a hero banner with play and trailer actions, a season and episode summary, a horizontal
 * season selector, and a scrollable episode list. Every input arrives through the constructor, and
 * Content reads them on each composition. The season row and the episode list are built by
 * SeasonRowContent and EpisodeListContent, and both receive the same selectedSeason state.
 * denseLayout switches spacing, typography, the close control's style, and whether the summary
 * appears as chips or as one line.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.tornetia.iptv.player.data.SeriesEpisode
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.ui.theme.LX

/**
 * Nothing here filters episodes by selectedSeason: visibleEpisodes and sortedEpisodes are passed
 * in as finished lists. The caller has to supply lists that match the current season, or the list
 * and its count will show stale episodes.
 */
internal class SeriesEpisodePickerDialogContent(
    private val denseLayout: Boolean,
    private val media: TmdbMedia?,
    private val seriesTitle: String,
    private val subtitle: String,
    private val highlightedEpisode: SeriesEpisode?,
    private val onSelectEpisode: (String) -> Unit,
    private val lastEpisodeId: String?,
    private val trailer: TmdbTrailer?,
    private val onOpenTrailer: (TmdbTrailer, String?) -> Unit,
    private val trailerTitle: String?,
    private val onDismiss: () -> Unit,
    private val orderedSeasons: List<Int>,
    private val selectedSeasonLabel: String,
    private val sortedEpisodes: List<SeriesEpisode>,
    private val selectedSeason: MutableState<Int?>,
    private val visibleEpisodes: List<SeriesEpisode>,
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(if (denseLayout) 10.dp else 14.dp),
            verticalArrangement = Arrangement.spacedBy(if (denseLayout) 10.dp else 12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the title column take all width the close control leaves free,
                // so a long title ellipsizes instead of pushing the control off the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = "Serie",
                        color = Color(0xFFFFAD9B),
                        fontWeight = FontWeight.SemiBold,
                        style = if (denseLayout) {
                            MaterialTheme.typography.labelMedium
                        } else {
                            MaterialTheme.typography.labelLarge
                        },
                    )
                    Text(
                        text = media?.title?.takeIf { it.isNotBlank() } ?: seriesTitle,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = if (denseLayout) 1 else 2,
                        style = if (denseLayout) {
                            MaterialTheme.typography.titleLarge
                        } else {
                            MaterialTheme.typography.headlineSmall
                        },
                    )
                }
                // Dense layout uses a compact icon button with no content description. The regular
                // layout shows a labelled text button, and both call onDismiss.
                if (denseLayout) {
                    IconButton(
                        onClick = onDismiss,
                        content = { Icon(Icons.Filled.Close, contentDescription = null) },
                    )
                } else {
                    TextButton(
                        onClick = onDismiss,
                        content = { Text("Cerrar") },
                    )
                }
            }

            // A blank or missing TMDB overview is replaced by fixed Spanish help text, so the
            // banner always has a description.
            val description = media?.overview?.takeIf { it.isNotBlank() }
                ?: "Abre una temporada, mira el trailer y continúa donde te quedaste."
            HeroBanner(
                title = media?.title.orEmpty().ifBlank { seriesTitle },
                subtitle = subtitle.ifBlank { selectedSeasonLabel },
                description = description,
                posterUrl = media?.posterUrl,
                backdropUrl = media?.backdropUrl,
                isSeries = true,
                compact = denseLayout,
                onPrimaryClick = remember(highlightedEpisode, onSelectEpisode) {
                    HighlightedEpisodeSelect(highlightedEpisode, onSelectEpisode)
                },
                primaryLabel = if (!lastEpisodeId.isNullOrBlank() && highlightedEpisode?.episodeId == lastEpisodeId) "Continuar" else "Ver episodio",
                onSecondaryClick = remember(trailer, onOpenTrailer, trailerTitle, onDismiss) {
                    TrailerOpenAction(trailer, onOpenTrailer, trailerTitle, onDismiss)
                },
                secondaryLabel = if (trailer != null) "Trailer" else "Cerrar",
            )

            // In the regular layout the chips sit in a horizontally scrolling row, so a narrow
            // dialog scrolls them instead of clipping them.
            if (!denseLayout) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    SeriesMetricChip("Vista", selectedSeasonLabel, emphasized = true)
                    // The season chip counts orderedSeasons, and the episode chip counts
                    // sortedEpisodes rather than visibleEpisodes. This figure can differ from the
                    // count beside the list header.
                    SeriesMetricChip("Temporadas", orderedSeasons.size.toString())
                    SeriesMetricChip("Episodios", sortedEpisodes.size.toString())
                    if (trailer != null) {
                        SeriesMetricChip("Trailer", "Disponible")
                    }
                }
            } else {
                // Dense layout merges the same facts into one ellipsized line, such as "<label>  •
                // 12 episodios  •  Trailer", where the last part appears only when a trailer
                // exists.
                Text(
                    text = buildString {
                        append(selectedSeasonLabel)
                        append("  •  ")
                        append("${sortedEpisodes.size} episodios")
                        if (trailer != null) append("  •  Trailer")
                    },
                    color = LX.textoApagado,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium,
                )
            }

            // With no seasons the selector row is left out entirely, and the episode list follows
            // the summary directly.
            if (orderedSeasons.isNotEmpty()) {
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    content = SeasonRowContent(
                        orderedSeasons = orderedSeasons,
                        selectedSeason = selectedSeason,
                        denseLayout = denseLayout,
                    ),
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Episodios",
                    fontWeight = FontWeight.SemiBold,
                    style = if (denseLayout) {
                        MaterialTheme.typography.titleSmall
                    } else {
                        MaterialTheme.typography.titleMedium
                    },
                )
                // The count shows visibleEpisodes, which is exactly what the list below renders.
                Text(
                    text = visibleEpisodes.size.toString(),
                    color = Color(0xFFD0CADD),
                    style = MaterialTheme.typography.labelMedium,
                )
            }

            // weight(1f) gives the list whatever height is left inside the fillMaxSize column, so
            // episodes scroll within the dialog instead of pushing the header out of view.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(if (denseLayout) 8.dp else 10.dp),
                content = EpisodeListContent(
                    visibleEpisodes = visibleEpisodes,
                    selectedSeason = selectedSeason,
                    lastEpisodeId = lastEpisodeId,
                    onSelectEpisode = onSelectEpisode,
                    denseLayout = denseLayout,
                ),
            )
        }
    }
}
