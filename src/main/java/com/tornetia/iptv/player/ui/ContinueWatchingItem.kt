/*
 * Shows the "Seguir viendo" poster rail in a lazy list, using an already-filtered list of items.
 * Posters are identified by streamId. Picking one makes it the featured movie and opens its detail
 * screen.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem

// "Continue watching" rail.
@Composable
internal fun LazyItemScope.ContinueWatchingItem(
	profile: DeviceProfile,
	continueWatchingFiltered: List<VodItem>,
	displayMetadata: Map<String, TmdbMedia>,
	featuredId: MutableState<String?>,
	detailItem: MutableState<VodItem?>,
) {
	// Keyed on featuredId, so one callback object is reused across recompositions while the same
	// state object is passed in.
	val onSelect = remember(featuredId) {
		MoviePaneRailSelect(featuredId, detailItem)
	}
	PosterRail<VodItem>(
		title = "Seguir viendo",
		profile = profile,
		items = continueWatchingFiltered,
		itemId = MoviePaneStreamIdSelector,
		displayMetadata = displayMetadata,
		onSelect = onSelect,
	)
}
