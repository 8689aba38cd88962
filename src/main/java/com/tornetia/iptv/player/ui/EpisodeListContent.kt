/*
 * Fills a lazy list with one row per visible episode, and builds the keys, content types and row
 * content from helper objects that all use the same list. It adds a single placeholder row when
 * that list is empty.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.tornetia.iptv.player.data.SeriesEpisode

internal class EpisodeListContent(
    private val visibleEpisodes: List<SeriesEpisode>,
    private val selectedSeason: MutableState<Int?>,
    private val lastEpisodeId: String?,
    private val onSelectEpisode: (String) -> Unit,
    private val denseLayout: Boolean,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.items(
            count = visibleEpisodes.size,
            key = IndexedItemKey(EpisodeKeyBuilder(selectedSeason), visibleEpisodes),
            contentType = IndexedItemContentType(visibleEpisodes),
            itemContent = EpisodeItemContent(
                visibleEpisodes,
                lastEpisodeId,
                onSelectEpisode,
                denseLayout,
            ),
        )
        // With zero episodes the items call adds no rows, so this placeholder becomes the list's
        // only row.
        if (visibleEpisodes.isEmpty()) {
            scope.item(key = "season_empty") { EmptyState("No se encontraron episodios en esta temporada") }
        }
    }
}
