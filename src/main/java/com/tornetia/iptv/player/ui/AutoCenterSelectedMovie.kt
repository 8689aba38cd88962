/*
 * Scrolls the catalog grid toward the selected movie and focuses its tile, only while the TMDB
 * panel shows and a centering request is pending, clearing that flag afterwards.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.tornetia.iptv.player.data.VodItem
import kotlinx.coroutines.delay

internal suspend fun autoCenterSelectedMovie(
    columns: Int,
    showTmdbPanel: MutableState<Boolean>,
    tmdbAutoCenterPending: MutableState<Boolean>,
    selectedId: MutableState<String>,
    filteredItems: State<List<VodItem>>,
    catalogGridState: LazyGridState,
    tileFocusRequesters: List<FocusRequester>
) {
    if (!showTmdbPanel.value) {
        tmdbAutoCenterPending.value = false
        return
    }
    if (!tmdbAutoCenterPending.value) return
    // A blank id or an empty list leaves the flag set, so a later call can retry.
    if (selectedId.value.isBlank()) return
    if (filteredItems.value.isEmpty()) return

    val targetIndex = filteredItems.value.indexOfFirst { it.streamId == selectedId.value }
    if (targetIndex < 0) {
        tmdbAutoCenterPending.value = false
        return
    }
    // Keep two rows above the selected tile in view
    val scrollIndex = (targetIndex - (columns * 2)).coerceAtLeast(0)
    // With 4 columns, target 13 scrolls to item 5, and target 6 clamps to 0.
    runCatching { catalogGridState.animateScrollToItem(scrollIndex) }
    // Gives the tile time to compose before focus is requested.
    delay(70)
    runCatching { tileFocusRequesters.getOrNull(targetIndex)?.requestFocus() }
    tmdbAutoCenterPending.value = false
}
