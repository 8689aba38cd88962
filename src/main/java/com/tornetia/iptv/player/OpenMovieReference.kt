/*
 * Passes each item given to this callback, unchanged, to the view model's openMovie.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.ui.AppViewModel

internal class OpenMovieReference(private val viewModel: AppViewModel) : (VodItem) -> Unit {
    override fun invoke(item: VodItem) {
        viewModel.openMovie(item)
    }
}
