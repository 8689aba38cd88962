/*
 * While the info panel is shown and a centering request is pending, this suspend block scrolls the
 * catalog grid so the selected series sits near the top, then focuses that tile. The shared flags
 * decide whether it acts. It clears the pending flag on every exit except a blank selection or an
 * empty list, where the flag stays set so a later run can retry.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import com.tornetia.iptv.player.data.SeriesItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class TvSeriesAutoCenterEffect(
    private val columns: Int,
    private val showTmdbPanel: MutableState<Boolean>,
    private val tmdbAutoCenterPending: MutableState<Boolean>,
    private val selectedId: MutableState<String>,
    private val filteredItems: State<List<SeriesItem>>,
    private val catalogGridState: LazyGridState,
    private val tileFocusRequesters: List<FocusRequester>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(
        scope: CoroutineScope,
    ) {
        // Closing the panel also drops any pending request.
        if (!showTmdbPanel.value) {
            tmdbAutoCenterPending.value = false
            return
        }
        if (!tmdbAutoCenterPending.value || selectedId.value.isBlank() || filteredItems.value.isEmpty()) return
        val index = filteredItems.value.indexOfFirst { it.seriesId == selectedId.value }
        // If the selected id is not in the filtered list, the request is dropped instead of
        // retried.
        if (index < 0) {
            tmdbAutoCenterPending.value = false
            return
        }
        // Scroll so the selected tile ends up two rows below the top, then give it focus.
        val target = (index - columns * 2).coerceAtLeast(0)
        // With columns = 5 and index = 17, target is 7, so the selected row is two rows below the
        // top. Index 3 gives 0.
        runCatching { catalogGridState.animateScrollToItem(target) }
        // The short pause comes before the focus request, after the scroll.
        delay(70)
        // getOrNull skips focus when there is no requester for this index.
        runCatching { tileFocusRequesters.getOrNull(index)?.requestFocus() }
        tmdbAutoCenterPending.value = false
    }
}
