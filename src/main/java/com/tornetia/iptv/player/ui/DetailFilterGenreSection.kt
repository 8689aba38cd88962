/*
 * Wraps the genre chips in FilterChipFlow, passing the available genres, current state and
 * onChange through unchanged.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable

@Composable
internal fun DetailFilterGenreSection(
    availableGenres: List<String>,
    current: DetailFilterState,
    onChange: (DetailFilterState) -> Unit,
) {
    FilterChipFlow { DetailFilterGenreChips(availableGenres, current, onChange) }
}
