package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

/**
 * Passes each series query string through as typed; no trimming happens here.
 */
internal class UpdateSeriesQuery(private val receiver: AppViewModel) : (kotlin.String) -> kotlin.Unit {
    override fun invoke(q: kotlin.String) {
        receiver.updateSeriesQuery(
        q
        )
    }
}
