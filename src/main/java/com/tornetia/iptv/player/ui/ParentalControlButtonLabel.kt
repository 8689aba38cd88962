package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button that opens parental control.
 */
internal val ParentalControlButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Control parental")
}
