/*
 * Renders a season chip's text, with smaller padding and type in the dense layout and a semibold
 * weight when selected.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun SeasonChipLabel(season: Int, denseLayout: Boolean, selected: Boolean) {
    // Season numbers of zero or below get a generic label, so season 0 shows the no-number text
    // while season 3 shows Temporada 3.
    val label = if (season > 0) "Temporada $season" else "Sin número"
    Text(
        label,
        Modifier.padding(
            horizontal = (if (denseLayout) 10 else 12).dp,
            vertical = (if (denseLayout) 8 else 9).dp,
        ),
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        style = if (denseLayout) {
            MaterialTheme.typography.labelMedium
        } else {
            MaterialTheme.typography.labelLarge
        },
    )
}
