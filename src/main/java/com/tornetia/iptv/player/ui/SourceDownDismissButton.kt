/*
 * Composable dismiss button for the source-down notice. A click always hides the notice. On live
 * playback with an empty recommendations list, it also opens the channel sheet with the overlay
 * controls visible and raises the live overlay tick.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SourceDownDismissButton(
    private val showSourceDownNotice: MutableState<Boolean>,
    private val isLivePlayback: Boolean,
    private val recommendations: List<PlayerRecommendation>,
    private val showChannelsSheet: MutableState<Boolean>,
    private val showOverlayControls: MutableState<Boolean>,
    private val liveOverlayTick: MutableState<Int>
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = {
            showSourceDownNotice.value = false
            // With nothing to recommend on live playback, open the channel list instead
            if (isLivePlayback && !recommendations.isNotEmpty()) {
                // The overlay controls are shown and the tick is raised along with the sheet, in
                // the same way as ShowChannelsSheetAction.
                showChannelsSheet.value = true
                showOverlayControls.value = true
                liveOverlayTick.value += 1
            }
        }, content = SourceDownDismissLabel)
    }
}
