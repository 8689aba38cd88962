/*
 * Sorts movies by TMDB rating, looked up by streamId, highest first.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem

class RatingDescendingComparator(
	private val displayMetadata: Map<String, TmdbMedia>,
): Comparator<VodItem> {
	override fun compare(first: VodItem, second: VodItem): Int {
		// Swapped arguments give descending order; missing metadata or rating counts as 0.0.
		return compareValues(
			displayMetadata[second.streamId]?.rating ?: 0.0,
			displayMetadata[first.streamId]?.rating ?: 0.0,
		)
	}
}
