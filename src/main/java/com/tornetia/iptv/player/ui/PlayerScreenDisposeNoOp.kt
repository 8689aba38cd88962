/*
 * A dispose result that does nothing, for effects that need no cleanup.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.DisposableEffectResult

class PlayerScreenDisposeNoOp : DisposableEffectResult {
    override fun dispose() = Unit
}
