package com.tornetia.iptv.player.ui

/**
 * Returns the value captured at construction; it never changes afterwards.
 */
private class EpgProgressSupplier(private val progress: Float) : () -> Float {
    override fun invoke(): Float {
        return progress
    }
}
