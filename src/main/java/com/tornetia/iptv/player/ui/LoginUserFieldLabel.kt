package com.tornetia.iptv.player.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the login user field.
 */
internal val LoginUserFieldLabel: @Composable () -> Unit = {
    Text("Usuario")
}
