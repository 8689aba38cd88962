package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Skips the parental setup offer.
 */
internal val SkipParentalSetupButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Ahora no")
}
