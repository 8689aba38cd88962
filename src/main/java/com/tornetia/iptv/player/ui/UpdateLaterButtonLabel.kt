package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Update-dialog button that puts the update off.
 */
internal val UpdateLaterButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Más tarde")
}
