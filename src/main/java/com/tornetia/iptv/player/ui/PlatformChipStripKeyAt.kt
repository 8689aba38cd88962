/*
 * Turns a lazy-list index into a key by passing that bundle to the key function.
 */
package com.tornetia.iptv.player.ui

internal class PlatformChipStripKeyAt(private val key: (PlatformContentBundle) -> Any, private val items: List<PlatformContentBundle>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
