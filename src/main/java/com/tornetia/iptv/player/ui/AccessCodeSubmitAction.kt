/*
 * Submits the access code as the state holds it when invoked, so the latest edit is sent.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

class AccessCodeSubmitAction(private val onSubmit: (String) -> Unit, private val codeState: MutableState<String>) : () -> Unit {
    override fun invoke() = onSubmit(codeState.value)
}
