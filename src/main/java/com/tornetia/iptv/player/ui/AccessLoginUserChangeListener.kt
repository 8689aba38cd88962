/*
 * Stores the typed user name into shared state exactly as entered, with no trimming.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

class AccessLoginUserChangeListener(private val userState: MutableState<String>) : (String) -> Unit {
    override fun invoke(input: String) { userState.value = input }
}
