/*
 * Callable that forwards a channel offset to the wrapped switcher and returns its Boolean result
 * unchanged.
 */
package com.tornetia.iptv.player.ui

internal class LiveChannelOffsetSwitch(
    private val switchLiveChannelByOffset: (Int) -> Boolean,
) : (Int) -> Boolean {
    override fun invoke(offset: Int): Boolean = switchLiveChannelByOffset(offset)
}
