package com.tornetia.iptv.player.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import org.videolan.libvlc.MediaPlayer

/**
 * Effect cleanup for the VLC surface. With a null player it only flags the state.
 */
internal class VlcSurfaceDisposeResult(
    private val surfaceStateRef: VlcSurfaceStateHolder,
    private val player: MediaPlayer?,
    @Suppress("unused") private val scope: DisposableEffectScope,
) : DisposableEffectResult {
    override fun dispose() {
        // Marca el estado de vinculación actual (si lo hay) como descartado antes de detener y
        // desvincular el reproductor; los fallos de ambos pasos se ignoran.
        surfaceStateRef.state?.disposing = true
        if (player != null) {
            // Each call is wrapped on its own, so a failing stop still lets detachViews run.
            runCatching { player?.stop() }
            runCatching { player?.detachViews() }
        }
    }
}
