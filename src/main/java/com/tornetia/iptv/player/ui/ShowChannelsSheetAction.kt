/*
 * Opens the channel list sheet, closes the EPG sheet and raises the live overlay tick.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class ShowChannelsSheetAction(
    private val showChannelsSheet: MutableState<Boolean>,
    private val showEpgSheet: MutableState<Boolean>,
    private val liveOverlayTick: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        showChannelsSheet.value = true
        // The two sheets are kept exclusive, so opening one closes the other.
        showEpgSheet.value = false
        liveOverlayTick.value += 1
    }
}
