/*
 * Adapts a per-item content-type selector into a lookup by list index.
 */
package com.tornetia.iptv.player.ui

class CategoryStripItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * An index outside items throws rather than returning null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
