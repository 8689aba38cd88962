package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button that locks the parental session again.
 */
internal val LockParentalButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Bloquear ahora")
}
