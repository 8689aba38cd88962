package com.tornetia.iptv.player.ui

import android.os.Handler

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import org.videolan.libvlc.MediaPlayer

/**
 * Teardown that clears pending handler work and removes the event listener while the player
 * is still alive.
 */
internal class VlcListenerDispose(
    private val mainHandler: Handler,
    private val player: MediaPlayer,
    private val scope: DisposableEffectScope,
) : DisposableEffectResult {
    override fun dispose() {
        // A null token drops every pending callback and message on this handler, including ones
        // posted by other code.
        mainHandler.removeCallbacksAndMessages(null)
        // Skip listener removal once the player has already been released.
        if (!player.isReleased) {
            runCatching {
                player.setEventListener(null)
            }
        }
    }
}
