package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Accepts the parental setup offer.
 */
internal val SetUpPinButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Configurar PIN")
}
