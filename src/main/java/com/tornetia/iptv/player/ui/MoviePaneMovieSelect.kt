package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import com.tornetia.iptv.player.data.VodItem

/** Selects a movie: features it in the hero AND shows its detail screen. */
internal class MoviePaneMovieSelect(
	private val movie: VodItem,
	private val featuredId: MutableState<String?>,
	private val detailItem: MutableState<VodItem?>,
): () -> Unit {
	/**
	 * featuredId gets only the stream id, while detailItem gets the whole movie.
	 */
	override fun invoke() {
		featuredId.value = movie.streamId
		detailItem.value = movie
	}

}
