package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button that opens the live playback settings.
 */
internal val SettingsButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Ajustes")
}
