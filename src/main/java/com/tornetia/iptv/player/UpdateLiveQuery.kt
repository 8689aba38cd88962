/*
 * Single-string function object that passes each query string unchanged to the view model's
 * updateLiveQuery.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class UpdateLiveQuery(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateLiveQuery(
        query
        )
    }
}
