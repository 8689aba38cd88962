/*
 * Composable wrapper that renders secondaryLabel as plain Text; Content must be called within a
 * RowScope.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TvTmdbSecondaryLabel(private val secondaryLabel: String) {
    @Composable
    fun RowScope.Content() {
        Text(secondaryLabel)
    }
}
