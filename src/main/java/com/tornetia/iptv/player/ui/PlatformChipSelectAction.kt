/*
 * Binds one bundle to the selection callback, so clicking a chip reports that bundle's platform.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.PlatformGroup

internal class PlatformChipSelectAction(private val onSelect: (PlatformGroup) -> Unit, private val bundle: PlatformContentBundle) : () -> Unit {
    override fun invoke() { onSelect(bundle.platform) }
}
