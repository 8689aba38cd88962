package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable

/**
 * Holds no state; it only passes current and onChange through to DetailFilterSortContent inside
 * FilterChipFlow.
 */
@Composable
internal fun DetailFilterSortSection(
    current: DetailFilterState,
    onChange: (DetailFilterState) -> Unit,
) {
    FilterChipFlow { DetailFilterSortContent(current, onChange) }
}
