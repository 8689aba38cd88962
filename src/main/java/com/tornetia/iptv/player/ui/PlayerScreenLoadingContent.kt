/*
 * Draws the loading panel shown before playback: a title, a status line based on the player state
 * and the buffer percentage, and either a progress bar or a spinner. The percentage is fixed per
 * instance, while the state holder is read during composition, so a change to its value recomposes
 * the panel.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player

import com.tornetia.iptv.player.ui.theme.LX

internal class PlayerScreenLoadingContent(
    private val loadingPercent: Int,
    private val vodPlaybackState: MutableState<Int>
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .widthIn(min = 240.dp, max = 420.dp)
                .padding(horizontal = 18.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Any positive percentage counts as content loading; zero or a negative value falls
            // back to the preparing message.
            val progressText = when {
                loadingPercent > 0 -> "Cargando contenido..."
                else -> "Preparando reproducción..."
            }
            Text(
                text = progressText,
                color = Color.White,
                style = MaterialTheme.typography.titleMedium
            )

            // The order of the branches matters: buffering with a percentage shows it (35 gives
            // "Buffer inicial: 35%"), buffering without one shows the connecting message, and any
            // other state shows the startup message.
            val statusText = when {
                vodPlaybackState.value == Player.STATE_BUFFERING && loadingPercent > 0 ->
                    "Buffer inicial: ${loadingPercent}%"
                vodPlaybackState.value == Player.STATE_BUFFERING ->
                    "Conectando con el servidor..."
                else -> "Iniciando reproductor..."
            }
            Text(
                text = statusText,
                color = Color(0xFFE3DFEC),
                style = MaterialTheme.typography.bodyMedium
            )

            // Only a positive percentage gets a progress bar; otherwise the indeterminate spinner
            // signals that progress is unknown.
            if (loadingPercent > 0) {
                // The indicator takes a 0–1 fraction, so 35 becomes 0.35.
                LinearProgressIndicator(
                    progress = { loadingPercent / 100f },
                    modifier = Modifier.fillMaxWidth(),
                    color = LX.acentoIntenso,
                    trackColor = Color(0x333A3051)
                )
            } else {
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = LX.acentoIntenso,
                    strokeWidth = 3.dp
                )
            }
        }
    }
}
