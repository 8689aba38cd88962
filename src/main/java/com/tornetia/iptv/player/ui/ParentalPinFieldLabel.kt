package com.tornetia.iptv.player.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the parental PIN field.
 */
internal val ParentalPinFieldLabel: @Composable () -> Unit = {
    Text("PIN")
}
