/*
 * Predicate keeping live channels whose categoryId appears in LIVE_EVENT_CATEGORY_IDS.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

internal object LiveEventCategoryFilter : (LiveChannel) -> Boolean {
    override fun invoke(it: LiveChannel): Boolean = it.categoryId in LIVE_EVENT_CATEGORY_IDS
}
