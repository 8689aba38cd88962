/*
 * Stores each edit of the access code into shared state after trim removes surrounding whitespace.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

class AccessCodeChangeListener(private val codeState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { codeState.value = it.trim() }
}
