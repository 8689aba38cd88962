package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Retry button of the loading screen.
 */
internal val LoadingRetryButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Reintentar")
}
