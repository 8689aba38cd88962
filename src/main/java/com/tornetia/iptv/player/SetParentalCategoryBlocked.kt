package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel
import com.tornetia.iptv.player.ui.HomeSection

/**
 * Passes section, category and the blocked flag through unchanged and in order; nothing is checked
 * here.
 */
internal class SetParentalCategoryBlocked(private val receiver: AppViewModel) : (HomeSection, kotlin.String, kotlin.Boolean) -> kotlin.Unit {
    override fun invoke(
        section: HomeSection,
        category: kotlin.String,
        blocked: kotlin.Boolean
    ) {
        receiver.setParentalCategoryBlocked(
        section,
        category,
        blocked
        )
    }
}
