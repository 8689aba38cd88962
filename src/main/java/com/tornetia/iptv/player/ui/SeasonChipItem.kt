/*
 * Draws one clickable season chip inside a lazy row. It reads the season at the given index and
 * compares it with the shared selected-season state, which is null when no chip is selected. That
 * comparison sets the fill, the border width and the border colour. Clicking writes the season
 * into the same state, so chips reading it recompose.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.tornetia.iptv.player.ui.theme.LX

@Composable
internal fun LazyItemScope.SeasonChipItem(
    items: List<Int>,
    selectedSeason: MutableState<Int?>,
    denseLayout: Boolean,
    index: Int,
) {
    val season = items[index]
    val selected = season == selectedSeason.value
    // Remembered per state and season, so the handler is recreated only when the chip's season
    // changes.
    val onClick = remember(selectedSeason, season) { SeasonSelectAction(season, selectedSeason) }
    Surface(
        Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = if (selected) LX.seleccionRelleno else LX.superficieVelada,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(
            width = (if (selected) 2 else 1).dp,
            color = if (selected) Color(0xFFEAE7F1) else LX.borde18,
        ),
    ) { SeasonChipLabel(season, denseLayout, selected) }
}
