/*
 * Holds a movie or TV title's metadata, its genres and its trailers.
 */
package com.tornetia.iptv.player.data

data class TmdbMedia(
    val tmdbId: Int,
    val mediaType: TmdbMediaType,
    val title: String,
    val originalTitle: String = "",
    val aliases: List<String> = emptyList(),
    val overview: String,
    val rating: Double,
    val year: String,
    val posterUrl: String,
    val backdropUrl: String,
    val genres: List<String>,
    val trailers: List<TmdbTrailer>
) {
    /**
     * Both values are set once when the object is built. The first listed trailer is the primary
     * one, and it is null when there are none.
     */
    val hasTrailer: Boolean = trailers.isNotEmpty()

    val primaryTrailer: TmdbTrailer? = trailers.firstOrNull()
}
