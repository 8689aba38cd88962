package com.tornetia.iptv.player.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Title of the logout confirmation.
 */
internal val LogoutDialogTitle: @Composable () -> Unit = {
    Text("Cerrar sesión")
}
