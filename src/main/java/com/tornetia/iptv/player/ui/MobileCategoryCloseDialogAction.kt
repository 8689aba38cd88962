/*
 * Hides the dialog by setting the shared visibility state to false, and calling it again leaves it
 * false.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class MobileCategoryCloseDialogAction(
    private val showDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDialogState.value = false
    }
}
