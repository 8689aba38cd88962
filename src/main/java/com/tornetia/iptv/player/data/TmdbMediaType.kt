/*
 * Tells whether a TmdbMedia record is a movie or a TV title.
 */
package com.tornetia.iptv.player.data

enum class TmdbMediaType {
    Movie,
    Tv
}
