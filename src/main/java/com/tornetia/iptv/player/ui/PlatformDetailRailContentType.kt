/*
 * Content-type lambda for the detail rail that returns null for every item.
 */
package com.tornetia.iptv.player.ui

internal object PlatformDetailRailContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
