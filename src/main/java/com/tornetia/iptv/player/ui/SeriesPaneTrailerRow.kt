/*
 * Shows a rail of filtered series whose metadata reports a trailer. Selecting a poster sets the
 * shared featured id, then plays the series' primary trailer if it has one, and otherwise opens
 * the series.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.TmdbTrailer

internal class SeriesPaneTrailerRow(
    private val profile: DeviceProfile,
    private val displayMetadata: Map<String, TmdbMedia>,
    private val filteredItemsState: State<List<SeriesItem>>,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val featuredIdState: MutableState<String?>,
    private val onOpenTrailer: (TmdbTrailer, String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // If no filtered series has hasTrailer set, the rail falls back to the first 20 filtered
        // items instead of showing nothing. On select, the trailer title is the metadata title, or
        // the series name when that is null. Because hasTrailer and primaryTrailer are checked
        // separately, a listed item can still open the series instead of a trailer.
        PosterRail(
                            title = "Series con trailer",
                            profile = profile,
                            items = filteredItemsState.value.filter { item -> displayMetadata[item.seriesId]?.hasTrailer == true }
                                .ifEmpty { filteredItemsState.value.take(20) },
                            itemId = { it.seriesId },
                            displayMetadata = displayMetadata,
                            onSelect = { item ->
                                featuredIdState.value = item.seriesId
                                val media = displayMetadata[item.seriesId]
                                val trailer = media?.primaryTrailer
                                if (media != null && trailer != null) onOpenTrailer(trailer, media.title ?: item.name) else onOpenSeries(item)
                            },
                        )
    }
}
