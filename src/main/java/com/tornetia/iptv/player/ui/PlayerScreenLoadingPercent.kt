/*
 * Gives a loading percentage as a 0–1 fraction; for example, 50 gives 0.5.
 */
package com.tornetia.iptv.player.ui

internal class PlayerScreenLoadingPercent(
    private val loadingPercent: Int
) : () -> Float {
    override fun invoke(): Float {
        return loadingPercent / 100f
    }
}
