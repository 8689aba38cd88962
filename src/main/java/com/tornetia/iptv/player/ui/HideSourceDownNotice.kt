/*
 * Callable that dismisses the source-down notice by setting its shared visibility flag to false.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class HideSourceDownNotice(
    private val showSourceDownNotice: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSourceDownNotice.value = false
    }
}
