/*
 * Factory that returns a new String state on each call, starting empty.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedIdState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
