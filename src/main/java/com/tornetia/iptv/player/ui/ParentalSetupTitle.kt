package com.tornetia.iptv.player.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Title of the parental setup offer.
 */
internal val ParentalSetupTitle: @Composable () -> Unit = {
    Text("Control parental")
}
