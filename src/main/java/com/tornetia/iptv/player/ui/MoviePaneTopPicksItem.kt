/*
 * Renders the "Top para ti" rail. It reorders the filtered VOD list by the ratings in
 * displayMetadata and keeps at most 24 entries before handing them to PosterRail. A click records
 * the movie's streamId in featuredId and stores the movie in detailItem.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem

internal class MoviePaneTopPicksItem(
    private val profile: DeviceProfile,
    private val displayMetadata: Map<String, TmdbMedia>,
    private val featuredId: MutableState<String?>,
    private val filteredItems: State<List<VodItem>>,
    private val detailItem: MutableState<VodItem?>,
) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        // Sorted with RatingDescendingComparator over displayMetadata, then capped at 24;
        // sortedWith is stable, so ties keep the filtered order.
        val items = filteredItems.value.sortedWith(RatingDescendingComparator(displayMetadata)).take(24)
        PosterRail("Top para ti", profile, items, { it.streamId }, displayMetadata, { movie ->
            featuredId.value = movie.streamId
            detailItem.value = movie
        })
}
}
