package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

/**
 * Triggers prefetchSearchCatalogs on the held view model and returns no result.
 */
internal class PrefetchSearchCatalogs(private val receiver: AppViewModel) : () -> kotlin.Unit {
    override fun invoke() {
        receiver.prefetchSearchCatalogs()
    }
}
