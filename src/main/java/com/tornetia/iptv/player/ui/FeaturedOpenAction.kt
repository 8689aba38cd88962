package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.VodItem

/** Opens the featured movie; no-op when nothing is featured. */
internal class FeaturedOpenAction(
	private val featured: VodItem?,
	private val onOpenMovie: (VodItem) -> Unit,
): () -> Unit {
	override fun invoke() {
		// When nothing is featured, the play button does nothing.
		if (featured != null) onOpenMovie(featured)
	}

}
