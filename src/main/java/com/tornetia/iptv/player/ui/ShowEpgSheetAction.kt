/*
 * Opens the EPG sheet, closes the channel sheet, raises the live overlay tick and asks for an EPG
 * refresh.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class ShowEpgSheetAction(
    private val showEpgSheet: MutableState<Boolean>,
    private val showChannelsSheet: MutableState<Boolean>,
    private val liveOverlayTick: MutableState<Int>,
    private val onRefreshEpg: () -> Unit
) : () -> Unit {
    override fun invoke() {
        showEpgSheet.value = true
        showChannelsSheet.value = false
        liveOverlayTick.value += 1
        // The refresh is requested after the sheet state is set, so the sheet is already open
        // while the data loads.
        onRefreshEpg()
    }
}
