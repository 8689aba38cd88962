package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

/**
 * Forwards the movie category string as given; no trimming or empty check here.
 */
internal class SelectMovieCategory(private val receiver: AppViewModel) : (kotlin.String) -> kotlin.Unit {
    override fun invoke(category: kotlin.String) {
        receiver.selectMovieCategory(
        category
        )
    }
}
