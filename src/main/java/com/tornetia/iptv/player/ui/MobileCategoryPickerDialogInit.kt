/*
 * Supplies a new Boolean state that starts as false, so the dialog it controls begins hidden.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MobileCategoryPickerDialogInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
