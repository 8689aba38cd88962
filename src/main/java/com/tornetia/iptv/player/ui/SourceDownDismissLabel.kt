package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the source-down notice's action button; fixed text, like the other button labels.
 */
internal val SourceDownDismissLabel: @Composable RowScope.() -> Unit = {
    Text("Entendido")
}
