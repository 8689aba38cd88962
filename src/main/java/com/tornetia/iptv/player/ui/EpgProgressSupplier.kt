/*
 * Returns the same progress value, set at construction, on every call.
 */
package com.tornetia.iptv.player.ui

internal class EpgProgressSupplier(private val progress: Float) : () -> Float {
    override fun invoke(): Float {
        return progress
    }
}
