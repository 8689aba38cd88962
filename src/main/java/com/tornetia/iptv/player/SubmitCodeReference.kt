/*
 * Passes each code given to this callback, unchanged, to the view model's submitCode.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class SubmitCodeReference(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(code: String) {
        viewModel.submitCode(code)
    }
}
