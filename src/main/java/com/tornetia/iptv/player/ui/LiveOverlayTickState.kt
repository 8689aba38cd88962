/*
 * Creates a new Compose integer state, starting at zero, on every invocation.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LiveOverlayTickState : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
