/*
 * Callable that closes the channels sheet by setting its shared visibility flag to false.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class HideChannelsSheet(
    private val showChannelsSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showChannelsSheet.value = false
    }
}
