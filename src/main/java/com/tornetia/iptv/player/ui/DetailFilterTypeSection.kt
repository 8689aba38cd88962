/*
 * Wraps the type chips in FilterChipFlow, passing current and onChange through unchanged.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable

@Composable
internal fun DetailFilterTypeSection(
    current: DetailFilterState,
    onChange: (DetailFilterState) -> Unit,
) {
    FilterChipFlow { DetailFilterTypeChips(current, onChange) }
}
