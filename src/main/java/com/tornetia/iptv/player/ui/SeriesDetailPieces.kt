/*
 * Builds the pieces of the series detail and episode picker: a metric chip, the TV info pane,
 * season and episode cards, a spotlight card and the phone list row builder. Every episode card
 * delegates its body to the private EpisodeSummary, so the label, saved marker, plot and optional
 * season/episode line look the same across TV rows, the spotlight card and phone rows. The TV
 * cards keep their own focused flag, set from onFocusChanged, which picks their fill and border
 * and is also passed to the caller. Focus order between seasons and episodes is wired through the
 * FocusRequester parameters the caller supplies; none of them is created here.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tornetia.iptv.player.data.SeriesEpisode
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.ui.theme.LX

/** Small label/value chip of the picker's summary row. */
@Composable
internal fun SeriesMetricChip(label: String, value: String, emphasized: Boolean = false) {
    // The emphasized flag swaps both the fill and the border, so the TMDB chip stands out from the
    // season and episode counts beside it.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = if (emphasized) LX.seleccionRelleno else LX.superficieVelada,
        border = BorderStroke(1.dp, if (emphasized) LX.focoSuave else LX.borde18),
    ) {
        // The label sits above the value, and the value is limited to one line so a long value
        // cannot make the chip taller.
        Column(Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) {
            Text(label, color = LX.textoApagado2, style = MaterialTheme.typography.labelSmall)
            Text(value, fontWeight = FontWeight.SemiBold, maxLines = 1, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/**
 * Left pane of the TV series detail: title, rating, overview, play/continue for the selected
 * episode, trailer and close.
 */
@Composable
internal fun SeriesDetailInfoPane(
    selectedEpisode: SeriesEpisode?,
    lastEpisodeId: String?,
    tmdb: TmdbMedia?,
    seriesTitle: String,
    subtitle: String,
    overview: String,
    seasonCount: Int,
    currentSeasonEpisodes: List<SeriesEpisode>,
    tmdbRating: String,
    trailer: TmdbTrailer?,
    onSelectEpisode: (String) -> Unit,
    onDismiss: () -> Unit,
    onOpenTrailer: (TmdbTrailer, String?) -> Unit,
) {
    // Vertical scroll keeps the action buttons reachable when the title, chips and a long overview
    // are taller than the pane.
    Column(
        Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("SERIE", color = LX.activo, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
        Text(seriesTitle, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.headlineSmall)
        if (subtitle.isNotBlank()) Text(subtitle, color = LX.textoApagado, style = MaterialTheme.typography.labelLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The TMDB chip is dropped for a blank rating, while the two count chips always show.
            // The episode count is the size of the current season's list, so 12 episodes in that
            // season show 12, not the series total.
            if (tmdbRating.isNotBlank()) SeriesMetricChip("TMDB", tmdbRating, emphasized = true)
            SeriesMetricChip("Temporadas", seasonCount.toString())
            SeriesMetricChip("Episodios", currentSeasonEpisodes.size.toString())
        }
        if (overview.isNotBlank()) Text(overview, color = LX.textoApagado2, style = MaterialTheme.typography.bodyMedium)
        // With no selected episode the button is disabled, so the click handler built from
        // selectedEpisode is not run in that state.
        Button(
            onClick = HighlightedEpisodeSelect(selectedEpisode, onSelectEpisode),
            enabled = selectedEpisode != null,
            colors = ButtonDefaults.buttonColors(containerColor = LX.acento, contentColor = Color.White),
            modifier = Modifier.fillMaxWidth(),
        ) {
            EpisodeActionLabel(lastEpisodeId, selectedEpisode)
        }
        // Both values are required because the action needs the trailer and also reads the TMDB
        // title that it passes on with it.
        if (trailer != null && tmdb != null) {
            OutlinedButton(
                onClick = SeriesDetailTrailerOpenAction(onDismiss, onOpenTrailer, trailer, tmdb, seriesTitle),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Ver trailer") }
        }
        TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text("Cerrar") }
    }
}

/** Season chip of the TV detail; D-pad Down moves to nextFocus (the first episode). */
@Composable
internal fun SeriesSeasonCard(
    season: Int,
    isSelected: Boolean,
    onFocusChanged: (Boolean) -> Unit,
    focusRequester: FocusRequester?,
    nextFocus: FocusRequester?,
) {
    // A local flag mirrors focus so the card can restyle itself; the same value is reported to the
    // caller through onFocusChanged.
    var focused by remember { mutableStateOf(false) }
    Surface(
        modifier = Modifier
            .then(focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier)
            .onFocusChanged {
                // hasFocus, not isFocused, is used, so the state stays true while a child inside
                // the card holds focus.
                focused = it.hasFocus
                onFocusChanged(it.hasFocus)
            }
            .onPreviewKeyEvent { event ->
                if (nextFocus != null && event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                    // requestFocus throws when the requester is not attached to a composed node.
                    // runCatching swallows that, and the key is still reported as consumed, so the
                    // default Down navigation does not also run.
                    runCatching { nextFocus.requestFocus() }
                    true
                } else {
                    // Every other key, and Down when no nextFocus is given, goes on to normal
                    // focus handling.
                    false
                }
            }
            .focusable(),
        shape = RoundedCornerShape(12.dp),
        color = when {
            // Focus takes priority over selection, so a focused selected season shows the focus
            // fill and border, not the selected ones.
            focused -> Color(0xC7905446)
            isSelected -> LX.seleccionRelleno
            else -> LX.superficieVelada
        },
        border = BorderStroke(if (focused) 2.dp else 1.dp, if (focused) Color(0xFFEAE7F1) else if (isSelected) LX.focoSuave else LX.borde18),
    ) {
        SeasonChipLabel(season, false, isSelected)
    }
}

/** Episode row of the TV detail: label, plot and the "Continuar" marker for the saved episode. */
@Composable
internal fun SeriesEpisodeCard(
    episode: SeriesEpisode,
    isSaved: Boolean,
    focusRequester: FocusRequester?,
    onClick: () -> Unit,
    onFocusChanged: (Boolean) -> Unit,
) {
    // Same focus mirroring as the season card; here focus comes from clickable, which also makes
    // the row focusable.
    var focused by remember { mutableStateOf(false) }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .then(focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier)
            .onFocusChanged {
                focused = it.hasFocus
                onFocusChanged(it.hasFocus)
            }
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = if (focused) Color(0xC7905446) else LX.superficieVelada,
        border = BorderStroke(if (focused) 2.dp else 1.dp, if (focused) LX.foco else LX.borde18),
    ) {
        // Rows leave out the season/episode/container line; only the spotlight card can show it.
        EpisodeSummary(episode, isSaved, includeTechInfo = false)
    }
}

/** Larger card of the selected episode, with container and numbering when includeTechInfo. */
@Composable
internal fun SeriesEpisodeSpotlightCard(
    title: String,
    episode: SeriesEpisode,
    isSaved: Boolean,
    includeTechInfo: Boolean,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = LX.superficie,
        border = BorderStroke(1.dp, LX.acentoBorde),
    ) {
        // Only top padding here, because EpisodeSummary applies its own horizontal and vertical
        // padding below the title.
        Column(Modifier.padding(top = 10.dp)) {
            Text(title, modifier = Modifier.padding(horizontal = 12.dp), color = LX.activo, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
            EpisodeSummary(episode, isSaved, includeTechInfo)
        }
    }
}

/**
 * Shared body of every episode card: the label row, an optional plot and an optional technical
 * line.
 */
@Composable
private fun EpisodeSummary(episode: SeriesEpisode, isSaved: Boolean, includeTechInfo: Boolean) {
    Column(Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // weight(1f) gives the label the leftover width and ellipsizes it, so the Continuar
            // marker after it is never pushed out.
            Text(
                episode.displayLabel(),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyLarge,
            )
            if (isSaved) Text("Continuar", color = LX.exito, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
        }
        // A blank plot is skipped entirely rather than leaving an empty line; a long plot is cut
        // to two lines.
        if (episode.plot.isNotBlank()) {
            Text(episode.plot, color = LX.textoApagado2, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
        }
        // Example: season 2, episode 5 and extension mkv give "Temporada 2 • Episodio 5 • MKV"; a
        // blank extension drops the last segment.
        if (includeTechInfo) {
            Text(
                "Temporada ${episode.seasonNumber} • Episodio ${episode.episodeNumber}" +
                    episode.containerExtension.takeIf { it.isNotBlank() }?.let { " • ${it.uppercase()}" }.orEmpty(),
                color = LX.textoApagado3,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Episode row of the phone picker; a tap plays the episode, the saved one shows "Continuar".
 */
internal fun EpisodeItemContent(
    visibleEpisodes: List<SeriesEpisode>,
    lastEpisodeId: String?,
    onSelectEpisode: (String) -> Unit,
    denseLayout: Boolean,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val episode = visibleEpisodes[index]
    val onClick = remember(onSelectEpisode, episode) { EpisodeSelectAction(onSelectEpisode, episode) }
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(if (denseLayout) 10.dp else 12.dp),
        color = LX.superficieVelada,
        border = BorderStroke(1.dp, LX.borde18),
    ) {
        // The saved marker needs a non-blank lastEpisodeId equal to this episode's id, so a null
        // or blank saved id never marks any row, even one whose episodeId is blank.
        EpisodeSummary(episode, !lastEpisodeId.isNullOrBlank() && episode.episodeId == lastEpisodeId, includeTechInfo = false)
    }
}
