/*
 * Predicate true only when the item is PlatformItem.Movie; null gives false.
 */
package com.tornetia.iptv.player.ui

internal object IsMovieItem : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean = item is PlatformItem.Movie
}
