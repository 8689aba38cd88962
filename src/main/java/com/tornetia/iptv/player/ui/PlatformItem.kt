/*
 * Gives movies and series one read-only view for display, preferring the attached tmdb metadata
 * and falling back to the catalog item when it is absent. Poster and backdrop URLs are passed in,
 * not derived.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem

internal sealed interface PlatformItem {
    val title: String?
    val posterUrl: String?
    val backdropUrl: String?
    val rating: Double
    val year: String
    val genres: List<String>
    val overview: String?

    data class Movie(
        val item: VodItem,
        val tmdb: TmdbMedia?,
        val poster: String?,
        val backdrop: String?,
    ) : PlatformItem {
        // A null or blank tmdb title falls back to the item name.
        override val title get() = tmdb?.title?.takeIf { it.isNotBlank() } ?: item.name
        override val posterUrl get() = poster
        override val backdropUrl get() = backdrop
        // Without metadata the rating is 0.0, the year empty and the genre list empty.
        override val rating get() = tmdb?.rating ?: 0.0
        override val year get() = tmdb?.year ?: ""
        override val genres get() = tmdb?.genres ?: emptyList()
        // A null or blank overview falls back to the item's plot.
        override val overview get() = tmdb?.overview?.takeIf { it.isNotBlank() } ?: item.plot
    }

    data class Series(
        val item: SeriesItem,
        val tmdb: TmdbMedia?,
        val poster: String?,
        val backdrop: String?,
    ) : PlatformItem {
        override val title get() = tmdb?.title?.takeIf { it.isNotBlank() } ?: item.name
        override val posterUrl get() = poster
        override val backdropUrl get() = backdrop
        override val rating get() = tmdb?.rating ?: 0.0
        override val year get() = tmdb?.year ?: ""
        override val genres get() = tmdb?.genres ?: emptyList()
        /**
         * Unlike Movie, there is no plot fallback: a missing overview becomes an empty string, and
         * a blank one is kept as it is.
         */
        override val overview get() = tmdb?.overview.orEmpty()
    }
}
