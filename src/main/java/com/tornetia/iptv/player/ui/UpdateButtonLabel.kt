package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Update-dialog button that opens the update.
 */
internal val UpdateButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Actualizar")
}
