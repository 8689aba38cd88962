package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Logout button.
 */
internal val LogoutButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cerrar sesión")
}
