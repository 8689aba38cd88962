package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Resume-prompt button that continues from the saved position.
 */
internal val ResumeContinueButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Continuar")
}
