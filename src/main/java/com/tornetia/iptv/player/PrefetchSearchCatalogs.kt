package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

/**
 * Triggers prefetchSearchCatalogs on the held view model and returns no result.
 */
internal class PrefetchSearchCatalogs(private val receiver: AppViewModel) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        receiver.prefetchSearchCatalogs()
    }
}
