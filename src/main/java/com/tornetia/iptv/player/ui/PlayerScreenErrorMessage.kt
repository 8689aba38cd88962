/*
 * Composable that shows the player's load-failure text, with one wording for live channels and
 * another for on-demand content.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PlayerScreenErrorMessage(
    private val isLivePlayback: Boolean
) {
    @Composable
    operator fun invoke() {
        // The live text suggests opening another channel or recommendations, and the other
        // suggests a recommended option.
        Text(text = if (isLivePlayback) "No se pudo cargar este canal ahora. Puedes abrir otro canal o ver recomendaciones." else "No se pudo cargar este contenido. Puedes intentar otra opción recomendada.")
    }
}
