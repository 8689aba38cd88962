package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Cancel button of the dialogs.
 */
internal val CancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cancelar")
}
