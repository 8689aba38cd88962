package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button that opens the live playback settings dialog.
 */
internal val LivePlaybackButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Reproducción en vivo")
}
