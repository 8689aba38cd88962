/*
 * Tears down the player when the composition effect is disposed: both listeners are detached, then
 * the player is released.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerScreenDisposeListeners(
    private val player: ExoPlayer,
    private val listener: Player.Listener,
    private val analyticsListener: PlayerScreenAnalyticsListener,
) : DisposableEffectResult {
    /**
     * Listeners are removed before release, while the player is still usable; after this the
     * player must not be used again.
     */
    override fun dispose() {
        player.removeListener(listener)
        player.removeAnalyticsListener(analyticsListener)
        player.release()
    }
}
