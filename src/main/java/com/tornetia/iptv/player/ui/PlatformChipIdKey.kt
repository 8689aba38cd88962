/*
 * Supplies each platform chip's lazy-list key: the id of that bundle's platform.
 */
package com.tornetia.iptv.player.ui

internal object PlatformChipIdKey : (PlatformContentBundle) -> Any {
    override fun invoke(bundle: PlatformContentBundle): Any = bundle.platform.id
}
