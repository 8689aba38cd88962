/*
 * Picks the filter layout from the device profile. Phones get a single MobileFilterBar that
 * combines the category picker and search. Other screens get a CategoryStrip followed by a
 * SearchInput. Both branches use the same category and query values and callbacks.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tornetia.iptv.player.data.Category

// Filter row — phone uses the mobile filter bar; larger screens get a category strip + search input.
@Composable
internal fun LazyItemScope.MoviePaneFilterItem(
	profile: DeviceProfile,
	categories: List<Category>,
	selectedCategory: String,
	onSelectCategory: (String) -> Unit,
	query: String,
	onQueryChange: (String) -> Unit,
) {
	// Phones get the short "Buscar película" placeholder; the longer prompt matches
	// MoviePaneSearchItem.
	if (profile.isPhone) {
		MobileFilterBar(
			categories = categories,
			selectedCategory = selectedCategory,
			onSelectCategory = onSelectCategory,
			currentLabel = "Películas",
			query = query,
			placeholder = "Buscar película",
			onQueryChange = onQueryChange,
		)
	} else {
		CategoryStrip(categories, selectedCategory, onSelectCategory)
		SearchInput(query, "Buscar películas, género o año", onQueryChange)
	}
}
