/*
 * Draws one chip per DetailSortMode entry in enum order and marks the chip whose mode equals
 * current.sort. Each click goes through SortModeClick.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable

internal class DetailFilterSortChips(
    private val current: DetailFilterState,
    private val onChange: (DetailFilterState) -> Unit
) {
    @Composable
    operator fun invoke() {
        DetailSortMode.entries.forEach { mode ->
            FilterSheetChip(mode.label, current.sort == mode,
                SortModeClick(onChange, current, mode))
        }
    }
}
