/*
 * Renders one of two buttons for the source-down notice and changes shared sheet and overlay flags
 * owned by the caller. Each click handler is remembered against the values it uses, so it is
 * rebuilt only when one of those state objects or flags changes.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * With recommendations the button opens that sheet; otherwise it opens channels for live playback,
 * or for VOD only dismisses the notice.
 */
@Composable
internal fun SourceDownNoticeButton(
    recommendations: List<PlayerRecommendation>,
    showSourceDownNotice: MutableState<Boolean>,
    showRecommendationsSheet: MutableState<Boolean>,
    showChannelsSheet: MutableState<Boolean>,
    showEpgSheet: MutableState<Boolean>,
    showOverlayControls: MutableState<Boolean>,
    liveOverlayTick: MutableState<Int>,
    isLivePlayback: Boolean,
) {
    if (recommendations.isNotEmpty()) {
        Button(
            onClick = remember(showSourceDownNotice, showRecommendationsSheet, showChannelsSheet, showEpgSheet, showOverlayControls, liveOverlayTick) {
                {
                    // Closes channels and EPG so the recommendations sheet is the only one open,
                    // and bumps the tick so overlay logic keyed on it runs again.
                    showSourceDownNotice.value = false
                    showRecommendationsSheet.value = true
                    showChannelsSheet.value = false
                    showEpgSheet.value = false
                    showOverlayControls.value = true
                    liveOverlayTick.value += 1
                }
            },
        ) {
            Text("Tambien puedes ver...")
        }
    } else {
        Button(
            onClick = remember(showSourceDownNotice, isLivePlayback, showChannelsSheet, showOverlayControls, liveOverlayTick) {
                {
                    showSourceDownNotice.value = false
                    // For VOD this click only hides the notice; the label below then reads Cerrar.
                    if (isLivePlayback) {
                        showChannelsSheet.value = true
                        showOverlayControls.value = true
                        liveOverlayTick.value += 1
                    }
                }
            },
        ) {
            Text(if (isLivePlayback) "Canales" else "Cerrar")
        }
    }
}
