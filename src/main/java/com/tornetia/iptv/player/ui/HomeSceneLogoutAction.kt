/*
 * Wraps a logout callback as a function object that forwards each call unchanged.
 */
package com.tornetia.iptv.player.ui

internal class HomeSceneLogoutAction(
    private val onLogout: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onLogout()
    }
}
