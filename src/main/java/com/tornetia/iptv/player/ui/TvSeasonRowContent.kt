/*
 * Supplies the content of a horizontal lazy row with one focusable, clickable chip per season in
 * orderedSeasons. Two shared MutableState values drive it: each chip reads focusedSeason and
 * selectedSeason to choose its fill, border and font weight, writes focusedSeason when it gains
 * focus, and writes selectedSeason when clicked. Season focus requesters are matched to chips by
 * position. Pressing Down on the focused chip hands focus to the first episode requester.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.unit.dp
import com.tornetia.iptv.player.ui.theme.LX

/**
 * seasonFocusRequesters is read by index in parallel with orderedSeasons and may be shorter than
 * it.
 */
internal class TvSeasonRowContent(
    private val orderedSeasons: List<Int>,
    private val seasonFocusRequesters: List<FocusRequester>,
    private val focusedSeason: MutableState<Int>,
    private val selectedSeason: MutableState<Int>,
    private val episodeFocusRequesters: List<FocusRequester>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // The key joins season and index, so a repeated season number still gets distinct keys,
        // e.g. [1, 1] gives "series_detail_season_1_0" and "series_detail_season_1_1".
        lazyRow.itemsIndexed(
            items = orderedSeasons,
            key = { index, season -> "series_detail_season_${season}_$index" },
        ) { index, season ->
            val isSelected = season == selectedSeason.value
            // Both checks compare season numbers, not positions, so chips sharing a number are
            // highlighted together.
            val isFocused = season == focusedSeason.value
            val seasonShape = RoundedCornerShape(12.dp)
            // Focus wins over selection: a chip that is both focused and selected gets the focused
            // fill.
            val containerColor =
                when {
                    isFocused -> Color(0xC7905446)
                    isSelected -> LX.seleccionRelleno
                    else -> LX.superficieVelada
                }
            val seasonBorder =
                BorderStroke(
                    if (isFocused) 2f.dp else 1f.dp,
                    when {
                        isFocused -> Color(0xFFEAE7F1)
                        isSelected -> LX.focoSuave
                        else -> LX.borde18
                    },
                )
            // getOrNull lets a chip with no matching requester render without one instead of
            // throwing.
            val seasonRequester = seasonFocusRequesters.getOrNull(index)
            Surface(
                modifier =
                    Modifier
                        .then(
                            seasonRequester?.let { Modifier.focusRequester(it) }
                                ?: Modifier,
                        )
                        .onFocusChanged { focusState ->
                            if (focusState.hasFocus) focusedSeason.value = season
                        }
                        .onPreviewKeyEvent { keyEvent ->
                            if (!isFocused || keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            // Only key-down on the chip marked focused is handled; returning false
                            // passes key-up and other keys on to default focus navigation.
                            when (keyEvent.key) {
                                // Abajo salta al primer episodio, si lo hay
                                Key.DirectionDown -> {
                                    if (episodeFocusRequesters.isNotEmpty()) {
                                        // Any failure from requestFocus is swallowed, and the Down
                                        // press is still consumed.
                                        runCatching { episodeFocusRequesters.first().requestFocus() }
                                        true
                                    } else {
                                        // With no episodes, Down is not consumed, so default
                                        // navigation applies.
                                        false
                                    }
                                }
                                else -> false
                            }
                        }
                        .focusable()
                        .clickable {
                            // A click changes only the selection; focusedSeason is updated
                            // separately by onFocusChanged.
                            selectedSeason.value = season
                        },
                shape = seasonShape,
                color = containerColor,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
                border = seasonBorder,
            ) {
                // Zero or negative season numbers are shown as "Sin número".
                val rowLabel = if (season > 0) "Temporada $season" else "Sin número"
                Text(
                    text = rowLabel,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                )
            }
        }
    }
}
