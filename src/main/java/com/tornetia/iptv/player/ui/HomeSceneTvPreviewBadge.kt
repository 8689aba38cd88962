/*
 * Composable badge that draws fixed bold text in one light color, picking its padding and type
 * size from the large TV layout flag.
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

class HomeSceneTvPreviewBadge internal constructor(
    private val largeTvLayout: Boolean,
    private val badgeText: String,
) {
    @Composable
    operator fun invoke() = Text(
        badgeText,
        modifier = Modifier.padding(horizontal = if (largeTvLayout) 14.dp else 10.dp, vertical = if (largeTvLayout) 7.dp else 5.dp),
        color = Color(0xFFE9E6F0),
        fontWeight = FontWeight.Bold,
        style = if (largeTvLayout) MaterialTheme.typography.labelLarge else MaterialTheme.typography.labelSmall
    )
}
