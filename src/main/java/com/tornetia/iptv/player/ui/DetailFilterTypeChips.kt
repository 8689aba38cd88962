/*
 * Renders one chip per DetailTypeFilter entry in declaration order; the chip equal to current.type
 * is selected, and tapping replaces type in a copy.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable

@Composable
internal fun DetailFilterTypeChips(
    current: DetailFilterState,
    onChange: (DetailFilterState) -> Unit,
) {
    DetailTypeFilter.entries.forEach { filter ->
        FilterSheetChip(
            label = filter.label,
            selected = current.type == filter,
            onClick = { onChange(current.copy(type = filter)) },
        )
    }
}
