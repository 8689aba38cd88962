package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

/**
 * Forwards the category string as given, an empty one included, without filtering.
 */
internal class SelectLiveCategory(private val receiver: AppViewModel) : (kotlin.String) -> kotlin.Unit {
    override fun invoke(category: kotlin.String) {
        receiver.selectLiveCategory(
        category
        )
    }
}
