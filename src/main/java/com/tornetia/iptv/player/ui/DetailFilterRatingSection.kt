/*
 * Wraps the minimum-rating chips in FilterChipFlow, passing current and onChange through.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable

@Composable
internal fun DetailFilterRatingSection(
    current: DetailFilterState,
    onChange: (DetailFilterState) -> Unit,
) {
    FilterChipFlow { DetailFilterRatingChips(current, onChange) }
}
