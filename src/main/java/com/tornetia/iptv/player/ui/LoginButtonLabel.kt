/*
 * Renders the login button text, showing "Ingresando..." while isBusy is true and "Ingresar"
 * otherwise.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class LoginButtonLabel(private val isBusy: Boolean) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (isBusy) "Ingresando..." else "Ingresar")
    }
}
