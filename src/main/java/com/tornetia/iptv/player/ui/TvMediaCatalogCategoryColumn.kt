/*
 * Lays out the catalog's category panel as a bold heading over a lazy list whose rows
 * TvCategoryListContent builds. Scroll state, focus requesters, the selection and the two writable
 * states all come from the caller and are forwarded unchanged, so this function holds no state of
 * its own.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tornetia.iptv.player.data.Category

/**
 * Category list for the catalog. focusedCategoryId and drawerOpen are passed as MutableState so
 * the rows built by TvCategoryListContent can write them.
 */
@Composable
internal fun TvMediaCatalogCategoryColumn(
    categoryListState: LazyListState,
    categories: List<Category>,
    selectedCategoryId: String,
    categoryFocusRequesters: List<FocusRequester>,
    onSelectCategory: (String) -> Unit,
    focusedCategoryId: MutableState<String>,
    drawerOpen: MutableState<Boolean>,
) {
    // Fills its space with 10 dp padding and keeps 8 dp between the heading and the list.
    Column(
        modifier = Modifier.fillMaxSize().padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "CATEGORÍAS",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )

        // weight(1f) gives the list all the height left under the heading, so it scrolls inside
        // the column instead of pushing past it. focusGroup lets directional focus treat the rows
        // as one group.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .focusGroup(),
            state = categoryListState,
            reverseLayout = false,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // TvCategoryListContent returns a builder that is invoked on this LazyListScope to
            // emit the rows.
            TvCategoryListContent(
                categories = categories,
                selectedCategoryId = selectedCategoryId,
                categoryFocusRequesters = categoryFocusRequesters,
                onSelectCategory = onSelectCategory,
                focusedCategoryId = focusedCategoryId,
                drawerOpen = drawerOpen
            ).invoke(this)
        }

    }
}
