/*
 * Supplies a Compose DisposableEffectResult whose dispose step does nothing at all.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.DisposableEffectResult

class PlayerScreenDisposableEffect : DisposableEffectResult {
    override fun dispose() {}
}
