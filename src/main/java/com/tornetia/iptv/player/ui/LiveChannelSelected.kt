/*
 * Callable run when a live channel is picked: it closes the channels sheet, shows the overlay
 * controls and increments the overlay tick, then hands the channel to the switch callback.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import com.tornetia.iptv.player.data.LiveChannel

internal class LiveChannelSelected(
    private val onSwitchLiveChannel: (LiveChannel) -> Unit,
    private val showChannelsSheet: MutableState<Boolean>,
    private val showOverlayControls: MutableState<Boolean>,
    private val liveOverlayTick: MutableState<Int>,
) : (LiveChannel) -> Unit {
    override fun invoke(channel: LiveChannel) {
        showChannelsSheet.value = false
        showOverlayControls.value = true
        liveOverlayTick.value += 1
        onSwitchLiveChannel(channel)
    }
}
