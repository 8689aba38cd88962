/*
 * Factory callback that returns a new Compose MutableState<Boolean>, starting at false, on each
 * call.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object HomeSceneSettingsDialogState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
