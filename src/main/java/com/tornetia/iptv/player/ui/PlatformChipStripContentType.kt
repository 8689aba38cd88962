/*
 * Content-type lambda for the chip strip that returns null for every item.
 */
package com.tornetia.iptv.player.ui

internal object PlatformChipStripContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
