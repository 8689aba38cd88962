package com.tornetia.iptv.player

import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.ui.AppViewModel

/**
 * The title is the second argument and is passed alongside the trailer, unchanged; it names the
 * trailer when the trailer has no name.
 */
internal class OpenTrailerReference(private val viewModel: AppViewModel) :
    (TmdbTrailer, String?) -> Unit {
    override fun invoke(trailer: TmdbTrailer, title: String?) {
        viewModel.openTrailer(trailer, title)
    }
}
