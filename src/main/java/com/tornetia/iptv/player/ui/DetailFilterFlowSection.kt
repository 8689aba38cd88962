package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable

/**
 * Holds no state; it only passes current and onChange through to DetailFilterFlowContent inside
 * FilterChipFlow.
 */
@Composable
internal fun DetailFilterFlowSection(
    current: DetailFilterState,
    onChange: (DetailFilterState) -> Unit,
) {
    FilterChipFlow { DetailFilterFlowContent(current, onChange) }
}
