/*
 * Button click handler that submits the user and password as the states hold them when clicked,
 * unmodified.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

class LoginButtonAction(
    private val onSubmit: (String, String) -> Unit,
    private val userState: MutableState<String>,
    private val passState: MutableState<String>,
) : () -> Unit {
    override fun invoke() = onSubmit(userState.value, passState.value)
}
