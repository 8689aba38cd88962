package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel
import com.tornetia.iptv.player.ui.HomeSection

/**
 * Passes the chosen section straight through; any section handling lives in the view model.
 */
internal class SelectParentalManagerSection(private val receiver: AppViewModel) : (HomeSection) -> kotlin.Unit {
    override fun invoke(section: HomeSection) {
        receiver.selectParentalManagerSection(
        section
        )
    }
}
