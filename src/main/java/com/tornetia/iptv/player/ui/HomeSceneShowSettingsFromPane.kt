/*
 * Callback from the pane that opens the player settings dialog by setting its shared flag to true.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

class HomeSceneShowSettingsFromPane internal constructor(
    private val showPlayerSettingsDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPlayerSettingsDialog.value = true
    }
}
