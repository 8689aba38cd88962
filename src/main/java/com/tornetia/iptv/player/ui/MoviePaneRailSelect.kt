/*
 * Rail tap handler with the same effect as MoviePaneGridSelect: the movie becomes featured and
 * opens in detail.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import com.tornetia.iptv.player.data.VodItem

internal class MoviePaneRailSelect(
	private val featuredId: MutableState<String?>,
	private val detailItem: MutableState<VodItem?>,
): (VodItem) -> Unit {
	override fun invoke(movie: VodItem) {
		featuredId.value = movie.streamId
		detailItem.value = movie
	}
}
