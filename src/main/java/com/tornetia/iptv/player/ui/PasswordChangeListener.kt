/*
 * Stores the typed password into shared state exactly as entered, with no trimming.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

class PasswordChangeListener(private val passState: MutableState<String>) : (String) -> Unit {
    override fun invoke(input: String) { passState.value = input }
}
