/*
 * Disposal result for effects with nothing to clean up; dispose does nothing.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.DisposableEffectResult

internal class NoopDisposer : DisposableEffectResult {
    override fun dispose() {}
}
