package com.tornetia.iptv.player.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the login password field.
 */
internal val LoginPasswordFieldLabel: @Composable () -> Unit = {
    Text("Contraseña")
}
