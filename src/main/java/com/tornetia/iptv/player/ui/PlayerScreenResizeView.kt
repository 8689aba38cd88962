/*
 * Update callback for the player view that rebinds the player and reapplies the resize mode each
 * time it runs.
 */
package com.tornetia.iptv.player.ui

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

internal class PlayerScreenResizeView(
    private val exoPlayer: ExoPlayer,
    private val miniMode: Boolean,
    private val mainResizeMode: Int
) : (PlayerView) -> Unit {
    override fun invoke(playerView: PlayerView) {
        playerView.player = exoPlayer
        // Mini mode always forces fit so the whole frame stays visible; otherwise the main
        // screen's resize mode applies.
        playerView.resizeMode = if (miniMode) {
            AspectRatioFrameLayout.RESIZE_MODE_FIT
        } else {
            mainResizeMode
        }
    }
}
