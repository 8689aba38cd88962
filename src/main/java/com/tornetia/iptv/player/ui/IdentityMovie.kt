/*
 * Identity mapping for movies: returns the same Movie instance unchanged.
 */
package com.tornetia.iptv.player.ui

internal object IdentityMovie : (PlatformItem.Movie) -> PlatformItem.Movie {
    override fun invoke(movie: PlatformItem.Movie): PlatformItem.Movie = movie
}
