package com.tornetia.iptv.player.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Text of the logout confirmation.
 */
internal val LogoutDialogText: @Composable () -> Unit = {
    Text("¿Quieres cerrar la sesión en este dispositivo?")
}
