/*
 * Wraps the minimum-year chips in FilterChipFlow, passing current and onChange through unchanged.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable

@Composable
internal fun DetailFilterYearSection(
    current: DetailFilterState,
    onChange: (DetailFilterState) -> Unit,
) {
    FilterChipFlow { DetailFilterYearChips(current, onChange) }
}
