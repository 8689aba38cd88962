package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Resume-prompt button that starts over.
 */
internal val ResumeRestartButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Desde el inicio")
}
