/*
 * Renders the "Con trailer" rail from filtered items whose metadata has hasTrailer set to true. If
 * none qualify, it shows the first 20 filtered items instead. A click sets featuredId, then opens
 * the primary trailer through onOpenTrailer, titled by the metadata title or the item name.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.data.VodItem

internal class TrailerRailItem(
    private val profile: DeviceProfile,
    private val displayMetadata: Map<String, TmdbMedia>,
    private val filteredItems: State<List<VodItem>>,
    private val onOpenTrailer: (TmdbTrailer, String) -> Unit,
    private val featuredId: MutableState<String?>,
    private val detailItem: MutableState<VodItem?>,
) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        val trailers = filteredItems.value.filter { displayMetadata[it.streamId]?.hasTrailer == true }
        // Fall back to the first 20 items when none has a trailer
        val items = trailers.ifEmpty { filteredItems.value.take(20) }
        PosterRail("Con trailer", profile, items, { it.streamId }, displayMetadata, { movie ->
            featuredId.value = movie.streamId
            // When there is no primaryTrailer, including fallback items that lack one, the click
            // stores the movie in detailItem instead.
            displayMetadata[movie.streamId]?.primaryTrailer?.let { trailer ->
                onOpenTrailer(trailer, displayMetadata[movie.streamId]?.title ?: movie.name)
            } ?: run { detailItem.value = movie }
        })
}
}
