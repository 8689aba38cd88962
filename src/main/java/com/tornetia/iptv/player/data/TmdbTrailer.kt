/*
 * Describes one trailer and builds YouTube watch and embed links from its key, and the embed link
 * requests autoplay.
 */
package com.tornetia.iptv.player.data

data class TmdbTrailer(
    val key: String,
    val name: String,
    val site: String,
    val type: String,
    val official: Boolean,
    val publishedAt: String
) {
    fun youtubeWatchUrl(): String = "https://www.youtube.com/watch?v=$key"

    fun youtubeEmbedUrl(): String = "https://www.youtube.com/embed/$key?autoplay=1&rel=0"
}
