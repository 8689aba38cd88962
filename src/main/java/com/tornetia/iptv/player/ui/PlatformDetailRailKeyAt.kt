/*
 * Turns a lazy-list index into a key by passing that item to the key function.
 */
package com.tornetia.iptv.player.ui

internal class PlatformDetailRailKeyAt(private val key: (PlatformItem) -> Any, private val items: List<PlatformItem>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
