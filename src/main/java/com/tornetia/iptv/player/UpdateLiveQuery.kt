package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

/**
 * Passes each live query string through as typed; no trimming happens here.
 */
internal class UpdateLiveQuery(private val receiver: AppViewModel) : (kotlin.String) -> kotlin.Unit {
    override fun invoke(q: kotlin.String) {
        receiver.updateLiveQuery(
        q
        )
    }
}
