/*
 * Predicate true only when the item is PlatformItem.Series; null gives false.
 */
package com.tornetia.iptv.player.ui

internal object IsSeriesItem : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean = item is PlatformItem.Series
}
