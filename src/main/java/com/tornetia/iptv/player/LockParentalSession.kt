/*
 * No-argument function object that forwards each call to the view model's lockParentalSession.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class LockParentalSession(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.lockParentalSession()
    }
}
