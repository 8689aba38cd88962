/*
 * Renders a single-choice row of minimum-rating chips, where tapping one replaces minRating in a
 * copy of current.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable

@Composable
internal fun DetailFilterRatingChips(
    current: DetailFilterState,
    onChange: (DetailFilterState) -> Unit,
) {
    // A chip is selected only when minRating equals its value exactly, so 7.5f would select none.
    val ratings = listOf("Todas" to 0f, "★ 5+" to 5f, "★ 6+" to 6f, "★ 7+" to 7f, "★ 8+" to 8f, "★ 9+" to 9f)
    ratings.forEach { (label, value) ->
        FilterSheetChip(
            label = label,
            selected = current.minRating == value,
            onClick = { onChange(current.copy(minRating = value)) },
        )
    }
}
