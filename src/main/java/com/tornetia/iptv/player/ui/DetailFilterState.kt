/*
 * Holds sort and filter choices where every default means no filtering. isActive reports whether
 * any field departs from its default, and activeCount counts how many of the five do; for example,
 * genres plus minYear gives 2.
 */
package com.tornetia.iptv.player.ui

internal data class DetailFilterState(
    val sort: DetailSortMode = DetailSortMode.DEFAULT,
    val type: DetailTypeFilter = DetailTypeFilter.ALL,
    val minRating: Float = 0f,
    val minYear: Int? = null,
    val genres: Set<String> = emptySet()
) {
    val isActive: Boolean
        get() = sort != DetailSortMode.DEFAULT ||
            type != DetailTypeFilter.ALL ||
            minRating > 0f ||
            minYear != null ||
            genres.isNotEmpty()

    val activeCount: Int
        get() = listOf(
            sort != DetailSortMode.DEFAULT,
            type != DetailTypeFilter.ALL,
            minRating > 0f,
            minYear != null,
            genres.isNotEmpty()
        ).count { it }
}
