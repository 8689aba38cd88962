/*
 * Shows the live playback settings as chip groups in a dialog and maps each preference value to
 * its Spanish label. The dialog holds no state. Each chip's selection comes from the settings
 * passed in, and a click only calls the matching callback, so a chip shows as selected once the
 * caller recomposes with new settings. Closing, by the button or from outside, calls onDismiss.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.tornetia.iptv.player.data.LiveDecoderPreference
import com.tornetia.iptv.player.data.LivePlaybackSettings
import com.tornetia.iptv.player.data.LivePlayerEnginePreference
import com.tornetia.iptv.player.data.LiveStreamFormatPreference

/** Label of a live decoder choice. */
internal fun liveDecoderLabel(preference: LiveDecoderPreference): String = when (preference) {
    // Each when covers every enum value and has no else branch, so a value added to the enum stops
    // this from compiling until it gets a label.
    LiveDecoderPreference.AUTO -> "Automático"
    LiveDecoderPreference.HARDWARE -> "Hardware"
    LiveDecoderPreference.SOFTWARE -> "Software"
}

/** Label of a live engine choice. */
internal fun liveEngineLabel(preference: LivePlayerEnginePreference): String = when (preference) {
    LivePlayerEnginePreference.AUTO -> "Automático"
    LivePlayerEnginePreference.VLC -> "VLC"
    LivePlayerEnginePreference.EXO -> "ExoPlayer"
}

/** Label of a live stream format choice. */
internal fun liveStreamFormatLabel(preference: LiveStreamFormatPreference): String = when (preference) {
    LiveStreamFormatPreference.AUTO -> "Automático"
    LiveStreamFormatPreference.M3U8 -> "HLS (m3u8)"
    LiveStreamFormatPreference.TS -> "MPEG-TS (ts)"
}

/** Label of a live buffer size level; levels outside 1..3 are shown as the nearest one. */
internal fun bufferSizeLabel(valueMb: Int): String = when (valueMb.coerceIn(1, 3)) {
    // coerceIn pulls the value into 1..3 first: 0 or a negative shows "Pequeño" and 5 shows
    // "Grande".
    1 -> "Pequeño"
    2 -> "Normal"
    else -> "Grande"
}

/**
 * Live playback settings: stream format, engine, decoder and buffer size. Each choice is passed to
 * its callback at once; [onDismiss] closes the dialog.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LivePlaybackSettingsDialog(
    settings: LivePlaybackSettings,
    onStreamFormatChange: (LiveStreamFormatPreference) -> Unit,
    onEngineChange: (LivePlayerEnginePreference) -> Unit,
    onDecoderChange: (LiveDecoderPreference) -> Unit,
    onBufferSizeChange: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // Both the Cerrar button and a dismiss request call onDismiss. There is no separate confirm
    // step, because every choice has already been sent through its callback.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cerrar") } },
        title = { Text("Reproducción en vivo") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Formato", style = MaterialTheme.typography.titleSmall)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // entries gives all values in declaration order, one chip each. The chip whose
                    // value equals settings.streamFormat is shown selected.
                    LiveStreamFormatPreference.entries.forEach { option ->
                        FilterChip(
                            selected = settings.streamFormat == option,
                            onClick = { onStreamFormatChange(option) },
                            label = { Text(LiveStreamFormatLabel(option)) },
                        )
                    }
                }
                Text("Motor", style = MaterialTheme.typography.titleSmall)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Same pattern for the engine, compared with settings.engine.
                    LivePlayerEnginePreference.entries.forEach { option ->
                        FilterChip(
                            selected = settings.engine == option,
                            onClick = { onEngineChange(option) },
                            label = { Text(LivePlayerEngineLabel(option)) },
                        )
                    }
                }
                Text("Decodificador", style = MaterialTheme.typography.titleSmall)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Same pattern for the decoder, compared with settings.decoder.
                    LiveDecoderPreference.entries.forEach { option ->
                        FilterChip(
                            selected = settings.decoder == option,
                            onClick = { onDecoderChange(option) },
                            label = { Text(LiveDecoderLabel(option)) },
                        )
                    }
                }
                Text("Buffer", style = MaterialTheme.typography.titleSmall)
                // Buffer levels are fixed at 1, 2 and 3 and compared with
                // normalizedBufferSizeLimit, so a chip is selected only when that value is one of
                // them. A click passes the level number itself.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    (1..3).forEach { level ->
                        FilterChip(
                            selected = settings.normalizedBufferSizeLimit == level,
                            onClick = { onBufferSizeChange(level) },
                            label = { Text(BufferSizeLabel(level)) },
                        )
                    }
                }
            }
        },
    )
}
