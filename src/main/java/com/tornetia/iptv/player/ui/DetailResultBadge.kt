/*
 * Shows a badge string as bold white small-label text, padded 5dp left and right and 1dp above and
 * below; the text draws no background of its own.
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

class DetailResultBadge(private val badge: String) {
@Composable
    fun Content() {
Text(
                            badge,
                            modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp),
                            color = Color.White,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                        )
    }
}
