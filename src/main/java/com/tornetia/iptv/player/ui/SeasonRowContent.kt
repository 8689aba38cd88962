/*
 * Fills a lazy row with one chip per ordered season, keyed by season and index and given no shared
 * content type. Every chip reads and writes the same selected-season state.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class SeasonRowContent(
    private val orderedSeasons: List<Int>,
    private val selectedSeason: MutableState<Int?>,
    private val denseLayout: Boolean,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.items(
            count = orderedSeasons.size,
            key = SeasonKeyLookup(SeasonKeyFormatter, orderedSeasons),
            contentType = SeasonItemType(orderedSeasons),
        ) {
            SeasonChipItem(
                orderedSeasons,
                selectedSeason,
                denseLayout,
                it,
            )
        }
    }
}
