/*
 * Grid tap handler: makes the tapped movie featured by its streamId, then opens its detail screen
 * through detailItem.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import com.tornetia.iptv.player.data.VodItem

internal class MoviePaneGridSelect(
	private val featuredId: MutableState<String?>,
	private val detailItem: MutableState<VodItem?>,
): (VodItem) -> Unit {
	override fun invoke(movie: VodItem) {
		featuredId.value = movie.streamId
		detailItem.value = movie
	}
}
