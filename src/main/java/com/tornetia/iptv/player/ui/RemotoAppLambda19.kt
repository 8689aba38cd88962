package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Skips the parental setup offer.
 */
internal val RemotoAppLambda19: @Composable RowScope.() -> Unit = {
    Text("Ahora no")
}
