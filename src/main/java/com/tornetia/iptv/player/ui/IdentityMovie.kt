package com.tornetia.iptv.player.ui

/**
 * Returns the same instance unchanged, wherever a Movie mapping function is required.
 */
internal object IdentityMovie : (PlatformItem.Movie) -> PlatformItem.Movie {
    override fun invoke(it: PlatformItem.Movie): PlatformItem.Movie = it
}
