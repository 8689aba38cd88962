/*
 * Disposable effect result whose dispose does nothing, for effects that need no cleanup.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.DisposableEffectResult

class HomeLiveMiniPlayerNoopEffect() : DisposableEffectResult {
override fun dispose() {
}
}
