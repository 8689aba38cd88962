/*
 * Single-string function object that passes the entered pin unchanged to the view model's
 * submitParentalPin.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class SubmitParentalPin(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(pin: String) {
        viewModel.submitParentalPin(
        pin
        )
    }
}
