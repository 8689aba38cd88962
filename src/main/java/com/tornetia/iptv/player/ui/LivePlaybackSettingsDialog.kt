package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable
import com.tornetia.iptv.player.data.LiveDecoderPreference
import com.tornetia.iptv.player.data.LivePlaybackSettings
import com.tornetia.iptv.player.data.LivePlayerEnginePreference
import com.tornetia.iptv.player.data.LiveStreamFormatPreference

/**
 * Live playback settings: stream format, engine, decoder and buffer size. Each choice is passed to
 * its callback at once; [onDismiss] closes the dialog.
 */
@Composable
fun LivePlaybackSettingsDialog(
    settings: LivePlaybackSettings,
    onStreamFormatChange: (LiveStreamFormatPreference) -> Unit,
    onEngineChange: (LivePlayerEnginePreference) -> Unit,
    onDecoderChange: (LiveDecoderPreference) -> Unit,
    onBufferSizeChange: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // TODO
}
