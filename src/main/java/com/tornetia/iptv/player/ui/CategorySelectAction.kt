/*
 * Click handler that reports the chosen category to the caller by its id, not its name.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.Category

class CategorySelectAction(private val onSelect: (String) -> Unit, private val cat: Category) : () -> Unit {
    override fun invoke() = onSelect(cat.categoryId)
}
