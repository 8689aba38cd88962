/*
 * Three-argument function object that forwards section, category and blocked flag unchanged, in
 * that same order, to the view model's setParentalCategoryBlocked.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel
import com.tornetia.iptv.player.ui.HomeSection

internal class SetParentalCategoryBlocked(private val viewModel: AppViewModel) : (HomeSection, String, Boolean) -> Unit {
    override fun invoke(
        section: HomeSection,
        category: String,
        blocked: Boolean
    ) {
        viewModel.setParentalCategoryBlocked(
        section,
        category,
        blocked
        )
    }
}
