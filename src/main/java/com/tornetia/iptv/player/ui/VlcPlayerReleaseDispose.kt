package com.tornetia.iptv.player.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import org.videolan.libvlc.MediaPlayer

/**
 * Teardown that detaches and releases the VLC player when the effect leaves composition.
 */
internal class VlcPlayerReleaseDispose(
    private val scope: DisposableEffectScope,
    private val player: MediaPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        // Clear the listener first so the stop below sends no events into screen state.
        runCatching { player.setEventListener(null) }
        // Each step is wrapped so one failure still lets later steps and release run.
        runCatching { player.stop() }
        runCatching { player.detachViews() }
        // Release the native MediaPlayer; failures here are not swallowed.
        player.release()
    }
}
