/*
 * Draws one poster tile of a rail, picked by index from a list that can mix movies and series. The
 * title comes from the TMDB metadata found under the item's ID and falls back to the item's own
 * name. The card line and artwork come from that same lookup. Each tile gets a click action that
 * carries its own item.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem

internal class PosterRailItemContent(
    private val items: List<Any>,
    private val profile: DeviceProfile,
    private val metadata: Map<String, TmdbMedia>,
    private val onClick: (Any) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within the items list, or this lookup throws.
        val item = items[index]
        // Tiles are 220 dp wide on TV profiles and 170 dp wide otherwise.
        Box(
            modifier = Modifier.width(if (profile.isTv) 220.dp else 170.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Movies look up metadata by streamId and series by seriesId. Any other item type
            // leaves the box empty, though it still takes up its width.
            when (item) {
                is VodItem -> MediaTile(
                    metadata[item.streamId]?.title ?: item.name,
                    buildCardLine(metadata[item.streamId]),
                    movieArtworkUrl(item, metadata[item.streamId]),
                    onClick = VodClickAction(onClick, item)
                )
                is SeriesItem -> MediaTile(
                    metadata[item.seriesId]?.title ?: item.name,
                    buildCardLine(metadata[item.seriesId]),
                    seriesArtworkUrl(item, metadata[item.seriesId]),
                    onClick = SeriesClickAction(onClick, item)
                )
            }
        }
    }
}
