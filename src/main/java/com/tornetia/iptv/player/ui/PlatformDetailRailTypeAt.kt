/*
 * Turns a lazy-list index into a content type by passing that item to contentType.
 */
package com.tornetia.iptv.player.ui

internal class PlatformDetailRailTypeAt(private val contentType: (PlatformItem) -> Any?, private val items: List<PlatformItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
