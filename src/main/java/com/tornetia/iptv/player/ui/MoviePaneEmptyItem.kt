package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Empty state when a search query matches nothing.
@Composable
internal fun LazyItemScope.MoviePaneEmptyItem(trimmedQuery: String) {
	// The query comes in already trimmed and is shown inside quotes.
	EmptyState("No hay resultados para \"$trimmedQuery\".")
}
