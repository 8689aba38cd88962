/*
 * Effect cleanup that releases the given LibVLC instance when the effect is disposed.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import org.videolan.libvlc.LibVLC

internal class VlcDisposer(scope: DisposableEffectScope, private val vlc: LibVLC?) : DisposableEffectResult {
    override fun dispose() {
        // A null vlc skips the release, and runCatching swallows any error from it, so dispose
        // does not throw.
        runCatching { vlc?.release() }
    }
}
