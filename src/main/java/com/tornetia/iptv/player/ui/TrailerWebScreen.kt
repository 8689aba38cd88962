package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable

/**
 * Plays the trailer embed URL of [ScreenState.Trailer] in a WebView; the "Volver" button closes it.
 */
@Composable
fun TrailerWebScreen(
    title: String,
    url: String,
    onClose: () -> Unit,
) {
    // TODO
}
