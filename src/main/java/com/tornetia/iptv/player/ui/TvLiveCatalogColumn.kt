/*
 * Renders a scrollable, focusable list of live categories under a title for remote-control
 * navigation. Each row reports clicks through onSelectCategory and writes its focus into the
 * caller's shared state. The caller owns the scroll state, the selected id and the list of focus
 * requesters, which is indexed like the categories, so it can move focus and read which row is
 * highlighted. Each row's fill, border and text colors depend on whether it is selected, then
 * focused, then neither.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.tornetia.iptv.player.data.Category
import com.tornetia.iptv.player.ui.theme.LX

@Composable
fun TvLiveCatalogColumn(
    listState: LazyListState,
    categories: List<Category>,
    selectedLiveCategoryId: String,
    liveCategoryFocusRequesters: List<FocusRequester>,
    onSelectCategory: (String) -> Unit,
    focusedCategoryIdDelegate: MutableState<String>,
) {
    // Delegating to the caller's MutableState makes every write below visible to the caller and
    // triggers recomposition there.
    var focusedCategoryId by focusedCategoryIdDelegate
    Column(
        Modifier
            .fillMaxSize()
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            "CATEGORÍAS",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
        // The weight gives the list the height left under the title, and focusGroup gathers the
        // rows into one focus group for directional moves.
        LazyColumn(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .focusGroup(),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            itemsIndexed(categories, key = CategoryListKey) { index, category ->
                val selected = category.categoryId.equals(selectedLiveCategoryId, ignoreCase = true)
                val focused = category.categoryId == focusedCategoryId
                val shape = RoundedCornerShape(8.dp)
                Surface(
                    modifier = Modifier
                        // Attach the row's focus requester when one exists for this index
                        .then(
                            liveCategoryFocusRequesters.getOrNull(index)?.let { fr ->
                                Modifier.focusRequester(fr)
                            } ?: Modifier,
                        )
                        .fillMaxWidth()
                        .onFocusChanged { state ->
                            if (state.isFocused) {
                                // Focus is tracked by category id rather than index.
                                focusedCategoryId = category.categoryId
                            } else if (focusedCategoryId == category.categoryId) {
                                // A row clears the id only if the id is still its own, so a row
                                // losing focus does not erase an id that a newly focused row has
                                // already written.
                                focusedCategoryId = ""
                            }
                        }
                        .focusable()
                        .clickable {
                            // A click only reports the id, and the row's selected style appears
                            // once the caller passes that id back as selectedLiveCategoryId.
                            onSelectCategory(category.categoryId)
                        },
                    shape = shape,
                    color =
                        when {
                            // Selected is checked before focused, so a row that is both keeps the
                            // selected fill.
                            selected -> Color(0xFFF1EFF7)
                            focused -> Color(0xCC8B4A3B)
                            else -> Color(0x30272037)
                        },
                    border =
                        BorderStroke(
                            width = when {
                                // Border width steps down from 3 dp when selected to 2 dp when
                                // focused and 1 dp otherwise, in the same order as the fill.
                                selected -> 3.dp
                                focused -> 2.dp
                                else -> 1.dp
                            },
                            color =
                                when {
                                    selected -> Color(0xFF934E3F)
                                    focused -> LX.foco
                                    else -> Color(0x25FFFFFF)
                                },
                        ),
                ) {
                    // A blank name falls back to the category id, shown on one line and cut with
                    // an ellipsis.
                    Text(
                        text = category.categoryName.ifBlank { category.categoryId },
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                        color = if (selected) Color(0xFF1E182A) else Color.White,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}
