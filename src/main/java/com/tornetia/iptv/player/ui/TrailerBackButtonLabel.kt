/*
 * Supplies the label text Volver as row content.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Typed with a RowScope receiver so it fits content slots of type RowScope.() -> Unit.
 */
internal val TrailerBackButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Volver")
}
