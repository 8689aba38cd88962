/*
 * Renders the access-code button text, showing "Validando..." while isBusy is true and "Continuar"
 * otherwise.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class AccessCodeButtonLabel(private val isBusy: Boolean) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (isBusy) "Validando..." else "Continuar")
    }
}
