/*
 * Supplies a new String state that starts empty, so a category search begins with no text.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MobileCategoryPickerQueryInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
