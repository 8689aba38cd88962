/*
 * Shows the search field as a lazy-list item. It displays the given query and passes every edit to
 * onQueryChange, so the caller keeps the query text.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SeriesPaneSearchItem(
    private val query: String,
    private val onQueryChange: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
                                    SearchInput(
                                        value = query,
                                        label = "Buscar series, género o año",
                                        onValueChange = onQueryChange,
                                    )
    }
}
