package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

/**
 * Passes each movie query string through as typed; no trimming happens here.
 */
internal class UpdateMovieQuery(private val receiver: AppViewModel) : (kotlin.String) -> kotlin.Unit {
    override fun invoke(q: kotlin.String) {
        receiver.updateMovieQuery(
        q
        )
    }
}
