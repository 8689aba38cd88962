/*
 * Creates the player view with no built-in controls, the same resize rule the update callback
 * uses, and the screen kept awake while the view is shown.
 */
package com.tornetia.iptv.player.ui

import android.content.Context
import android.view.ViewGroup

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

internal class PlayerScreenViewFactory(
    private val miniMode: Boolean,
    private val mainResizeMode: Int,
    private val exoPlayer: ExoPlayer
) : (Context) -> PlayerView {
    override fun invoke(viewContext: Context): PlayerView {
        return PlayerView(viewContext).apply {
            // Turns off the built-in controller, so the view shows video only.
            useController = false
            resizeMode = if (miniMode) AspectRatioFrameLayout.RESIZE_MODE_FIT else mainResizeMode
            player = exoPlayer
            keepScreenOn = true
            // The view and all its children refuse focus, leaving key and D-pad focus to the
            // surrounding Compose elements.
            isFocusable = false
            isFocusableInTouchMode = false
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
    }
}
