package com.tornetia.iptv.player.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * No-op teardown for a DisposableEffect of the player screen.
 */
internal class VlcPlayerReleaseNoOp : DisposableEffectResult {
    /**
     * Leaving composition runs no cleanup for this effect.
     */
    override fun dispose() {}
}
