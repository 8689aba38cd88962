/*
 * Cleanup for a disposable effect that detaches the listener and then releases the player.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class HomeLiveMiniPlayerReleaseEffect(
    private val player: ExoPlayer,
    private val listener: Player.Listener,
) : DisposableEffectResult {
override fun dispose() {
                player.removeListener(listener)
                // The player cannot be used after release.
                player.release()
    }
}
