package com.tornetia.iptv.player.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Title of the update dialog.
 */
internal val UpdateDialogTitle: @Composable () -> Unit = {
    Text("Actualización disponible")
}
