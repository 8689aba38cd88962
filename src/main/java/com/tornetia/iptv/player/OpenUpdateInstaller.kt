/*
 * Function object holding the activity, not a view model, and passing each location string to
 * openUpdateInstaller.
 */
package com.tornetia.iptv.player

internal class OpenUpdateInstaller(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(location: String) {
        activity.openUpdateInstaller(
        location
        )
    }
}
