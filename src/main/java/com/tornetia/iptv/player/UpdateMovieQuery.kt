/*
 * Single-string function object that passes each query string unchanged to the view model's
 * updateMovieQuery.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class UpdateMovieQuery(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateMovieQuery(
        query
        )
    }
}
