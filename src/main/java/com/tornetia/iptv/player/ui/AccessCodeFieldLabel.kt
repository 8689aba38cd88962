package com.tornetia.iptv.player.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the access-code field.
 */
internal val AccessCodeFieldLabel: @Composable () -> Unit = {
    Text("Código de acceso")
}
