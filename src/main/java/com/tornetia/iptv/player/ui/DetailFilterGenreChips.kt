/*
 * Renders one toggle chip per available genre, selected when that genre is in current.genres.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable

@Composable
internal fun DetailFilterGenreChips(
    availableGenres: List<String>,
    current: DetailFilterState,
    onChange: (DetailFilterState) -> Unit,
) {
    availableGenres.forEach { genre ->
        FilterSheetChip(
            label = genre,
            selected = genre in current.genres,
            onClick = {
                val next = current.genres.toMutableSet()
                if (genre in next) next.remove(genre) else next.add(genre)
                onChange(current.copy(genres = next))
            },
        )
    }
}
