/*
 * Keys each Category by its categoryId combined with its list position through uniqueListKey.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.Category

internal object CategoryListKey : (Int, Category) -> Any {
    override fun invoke(index: Int, item: Category): Any {
        return uniqueListKey(item.categoryId, index)
    }
}
