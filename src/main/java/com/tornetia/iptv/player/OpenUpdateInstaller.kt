package com.tornetia.iptv.player

/**
 * Bound to MainActivity, not the view model; location is passed through unchanged.
 */
internal class OpenUpdateInstaller(private val receiver: MainActivity) : (kotlin.String) -> kotlin.Unit {
    override fun invoke(location: kotlin.String) {
        receiver.openUpdateInstaller(
        location
        )
    }
}
