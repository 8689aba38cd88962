/*
 * Shows a lazy-list item saying that no series matched the search, with the stored query inside
 * quotes.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SeriesPaneEmptyItem(
    private val trimmedQuery: String,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
                                                EmptyState(message = "No hay resultados para \"$trimmedQuery\".")
    }
}
