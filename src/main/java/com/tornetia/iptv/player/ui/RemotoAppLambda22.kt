package com.tornetia.iptv.player.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Text of the logout confirmation.
 */
internal val RemotoAppLambda22: @Composable () -> Unit = {
    Text("¿Quieres cerrar la sesión en este dispositivo?")
}
