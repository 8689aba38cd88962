/*
 * Passes the username and then the password, unchanged, to the view model's submitLogin; both are
 * Strings, so swapping them still compiles.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class SubmitLoginReference(private val viewModel: AppViewModel) : (String, String) -> Unit {
    override fun invoke(username: String, password: String) {
        viewModel.submitLogin(username, password)
    }
}
