/*
 * Renders the "Catálogo" rail by passing the current filtered VOD list, unchanged, to PosterRail
 * with streamId as the item selector. A click stores the movie's streamId in featuredId and the
 * movie in detailItem.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem

internal class CatalogRailItem(
    private val profile: DeviceProfile,
    private val displayMetadata: Map<String, TmdbMedia>,
    private val featuredId: MutableState<String?>,
    private val filteredItems: State<List<VodItem>>,
    private val detailItem: MutableState<VodItem?>,
) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        // Reading filteredItems.value here makes this rail recompose whenever that state changes.
        PosterRail("Catálogo", profile, filteredItems.value, { it.streamId }, displayMetadata, { movie ->
            featuredId.value = movie.streamId
            detailItem.value = movie
        })
}
}
