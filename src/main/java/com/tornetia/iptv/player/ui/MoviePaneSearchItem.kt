/*
 * Standalone search row using the same placeholder as the non-phone MoviePaneFilterItem layout.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Search input row.
@Composable
internal fun LazyItemScope.MoviePaneSearchItem(
	query: String,
	onQueryChange: (String) -> Unit,
) {
	SearchInput(query, "Buscar películas, género o año", onQueryChange)
}
