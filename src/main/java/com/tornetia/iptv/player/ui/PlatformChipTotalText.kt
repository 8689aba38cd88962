/*
 * Draws a bundle's total count as a small, bold, white label.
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

internal class PlatformChipTotalText(private val bundle: PlatformContentBundle) {
    @Composable
    operator fun invoke() {
        // The total appears as its plain decimal string, so 42 shows as "42". It uses 6 dp of
        // horizontal padding, 1 dp of vertical padding and the theme's labelSmall style.
        Text(text = bundle.total.toString(), modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp), color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
    }
}
