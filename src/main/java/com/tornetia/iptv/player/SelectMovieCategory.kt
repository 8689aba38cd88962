/*
 * Single-string function object that passes the given category unchanged to the view model's
 * selectMovieCategory.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class SelectMovieCategory(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(category: String) {
        viewModel.selectMovieCategory(
        category
        )
    }
}
