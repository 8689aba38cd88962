package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.data.VodItem

/**
 * Opens the featured movie's trailer when TMDB has one; otherwise shows
 * the featured movie's detail screen.
 */
internal class FeaturedTrailerAction(
	private val featuredMeta: TmdbMedia?,
	private val onOpenTrailer: (TmdbTrailer, String) -> Unit,
	private val featured: VodItem?,
	private val detailItem: MutableState<VodItem?>,
): () -> Unit {
	override fun invoke() {
		// Only reached through featuredMeta, so a trailer always comes with a title.
		val trailer = featuredMeta?.primaryTrailer
		// Without metadata or a trailer it falls back to details; with no featured item either,
		// nothing happens.
		if (featuredMeta != null && trailer != null) {
			onOpenTrailer(
				trailer,
				featuredMeta.title,
			)
		} else if (featured != null) {
			detailItem.value = featured
		}
	}

}
