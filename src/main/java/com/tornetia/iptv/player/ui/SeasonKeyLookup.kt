/*
 * Turns an index into a key by passing index and season.
 */
package com.tornetia.iptv.player.ui

internal class SeasonKeyLookup(
    private val key: (Int, Int) -> Any,
    private val items: List<Int>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
