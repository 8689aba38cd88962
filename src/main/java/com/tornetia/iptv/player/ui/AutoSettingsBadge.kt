/*
 * Supplies a small bold AUTO badge in a fixed light color, padded 8dp by 4dp, for use as
 * composable content.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Stored as a lambda value so it can be handed straight to a composable content slot.
 */
internal val AutoSettingsBadge: @Composable () -> Unit = {
    Text(
        text = "AUTO",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color(0xFFE8E5EF),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall,
    )
}
