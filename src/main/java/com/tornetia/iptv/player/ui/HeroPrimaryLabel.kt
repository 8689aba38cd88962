/*
 * Places a play icon, a 4dp gap and a one-line label inside the caller's Row, because Content is
 * an extension on RowScope.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class HeroPrimaryLabel(private val primaryLabel: String) {
@Composable
    fun RowScope.Content() {
// The icon has no content description, so screen readers rely on the label text next to it.
Icon(Icons.Rounded.PlayArrow, contentDescription = null)
                Spacer(Modifier.width(4.dp))
                Text(primaryLabel, maxLines = 1)
    }
}
