/*
 * Single-string function object that passes the given category unchanged to the view model's
 * selectSeriesCategory.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

internal class SelectSeriesCategory(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(category: String) {
        viewModel.selectSeriesCategory(
        category
        )
    }
}
