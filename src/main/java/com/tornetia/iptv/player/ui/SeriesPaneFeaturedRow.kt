/*
 * Shows a poster rail of the currently filtered series, ranked by metadata rating. Picking a
 * poster first records it as the featured series in the shared state and then opens it.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia

internal class SeriesPaneFeaturedRow(
    private val profile: DeviceProfile,
    private val displayMetadata: Map<String, TmdbMedia>,
    private val featuredIdState: MutableState<String?>,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val filteredItemsState: State<List<SeriesItem>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Series with no metadata or no rating rank as 0.0, so they sink below rated ones, and
        // only the first 24 after sorting are shown. For example, ratings 8.1, none and 7.5 are
        // ordered 8.1, 7.5, none.
        PosterRail(
                            title = "Series destacadas",
                            profile = profile,
                            items = filteredItemsState.value.sortedByDescending { displayMetadata[it.seriesId]?.rating ?: 0.0 }.take(24),
                            itemId = { it.seriesId },
                            displayMetadata = displayMetadata,
                            onSelect = { item ->
                                featuredIdState.value = item.seriesId
                                onOpenSeries(item)
                            },
                        )
    }
}
