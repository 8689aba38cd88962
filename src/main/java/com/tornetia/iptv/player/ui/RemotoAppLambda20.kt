package com.tornetia.iptv.player.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Title of the update dialog.
 */
internal val RemotoAppLambda20: @Composable () -> Unit = {
    Text("Actualización disponible")
}
