/*
 * Maps an index to key(index, items[index]); bad indices throw.
 */
package com.tornetia.iptv.player.ui

class IndexedItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any{
    override fun invoke(index: Int): Any = key(index, items[index])
}
