/*
 * Function object usable wherever a (HomeSection) -> Unit is expected, passing the section
 * unchanged to the view model's selectParentalManagerSection.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel
import com.tornetia.iptv.player.ui.HomeSection

internal class SelectParentalManagerSection(private val viewModel: AppViewModel) : (HomeSection) -> Unit {
    override fun invoke(section: HomeSection) {
        viewModel.selectParentalManagerSection(
        section
        )
    }
}
