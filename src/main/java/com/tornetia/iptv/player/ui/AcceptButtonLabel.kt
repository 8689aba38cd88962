package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Confirm button of the message and PIN dialogs.
 */
internal val AcceptButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Aceptar")
}
