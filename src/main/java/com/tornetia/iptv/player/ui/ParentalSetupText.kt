package com.tornetia.iptv.player.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Text of the parental setup offer.
 */
internal val ParentalSetupText: @Composable () -> Unit = {
    Text("¿Quieres crear un PIN para proteger las categorías para adultos?")
}
