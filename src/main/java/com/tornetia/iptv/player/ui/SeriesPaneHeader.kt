/*
 * Renders the series pane's filter header and picks the layout by device profile: one filter bar
 * on phones, and a category strip plus a search field otherwise. Both paths share the same
 * category and query callbacks.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tornetia.iptv.player.data.Category

@Composable
internal fun LazyItemScope.SeriesPaneHeader(
    profile: DeviceProfile,
    categories: List<Category>,
    selectedCategory: String,
    onSelectCategory: (String) -> Unit,
    query: String,
    onQueryChange: (String) -> Unit,
) {
    if (profile.isPhone) {
        MobileFilterBar(categories, selectedCategory, onSelectCategory, "Series", query, "Buscar serie", onQueryChange)
    } else {
        CategoryStrip(categories, selectedCategory, onSelectCategory)
        SearchInput(query, "Buscar series, género o año", onQueryChange)
    }
}
