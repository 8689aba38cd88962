/*
 * Turns a lazy-list index into a content type by passing that bundle to contentType.
 */
package com.tornetia.iptv.player.ui

internal class PlatformChipStripTypeAt(private val contentType: (PlatformContentBundle) -> Any?, private val items: List<PlatformContentBundle>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
