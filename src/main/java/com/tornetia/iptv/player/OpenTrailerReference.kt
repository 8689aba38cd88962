package com.tornetia.iptv.player

import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.ui.AppViewModel

/**
 * The String key is the second argument and is passed alongside the trailer, unchanged.
 */
internal class OpenTrailerReference(private val viewModel: AppViewModel) :
    (TmdbTrailer, String) -> Unit {
    override fun invoke(trailer: TmdbTrailer, key: String) {
        viewModel.openTrailer(trailer, key)
    }
}
