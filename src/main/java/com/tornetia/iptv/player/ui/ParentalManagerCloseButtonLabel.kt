package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Close button of the parental manager.
 */
internal val ParentalManagerCloseButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cerrar")
}
