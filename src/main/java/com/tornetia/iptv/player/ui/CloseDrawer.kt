/*
 * Closes the drawer by writing false into the shared drawerOpen state.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class CloseDrawer(
    private val drawerOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        drawerOpen.value = false
    }

}
