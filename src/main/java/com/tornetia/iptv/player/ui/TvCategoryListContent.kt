/*
 * Supplies the rows of a lazy column listing categories, each a focusable, clickable surface
 * showing its name. Focus and drawer state are shared through MutableState. Gaining focus writes
 * the row's id into focusedCategoryId, which the row styling reads back. A click reports the id
 * through onSelectCategory and then closes the drawer. Focus requesters, matched by index, let
 * callers move focus to a given row.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tornetia.iptv.player.data.Category

internal class TvCategoryListContent(
    private val categories: List<Category>,
    private val selectedCategoryId: String,
    private val categoryFocusRequesters: List<FocusRequester>,
    private val onSelectCategory: (String) -> Unit,
    private val focusedCategoryId: MutableState<String>,
    private val drawerOpen: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    /**
     * Called with the LazyListScope; registers one item per category, keyed through uniqueListKey
     * with both id and index.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(
            count = categories.size,
            key = { index ->
                val category = categories[index]
                uniqueListKey(category.categoryId, index)
            },
            contentType = { null },
        ) { index ->
            val category = categories[index]
            // Selection ignores case but the focus check needs an exact match, so "News" is
            // selected when "news" is chosen yet focused only if "News" itself was stored.
            val isSelected = category.categoryId.equals(selectedCategoryId, ignoreCase = true)
            val isFocused = category.categoryId == focusedCategoryId.value
            val surfaceShape = RoundedCornerShape(8.dp)
            // Selected styling takes precedence, so a row that is both selected and focused gets
            // the selected fill.
            val fillColor = if (isSelected) Color(0xCDDCE4EA) else if (isFocused) Color(0x7A3A3052) else Color(0x30272037)
            val lineWidth = if (isFocused) 1.dp else 0.dp
            val lineColor = if (isFocused) Color(0xFFEAE6F5) else Color.Transparent
            val surfaceBorder: BorderStroke = BorderStroke(lineWidth, lineColor)
            Surface(
                modifier = Modifier
                    .then(
                        if (index >= 0 && index < categoryFocusRequesters.size) {
                            Modifier.focusRequester(categoryFocusRequesters[index])
                        } else {
                            Modifier
                        }
                    )
                    .fillMaxWidth()
                    .onFocusChanged { focusState ->
                        if (focusState.hasFocus) {
                            // Writing the id into shared state that row composition reads moves
                            // the focused fill and border to this row.
                            focusedCategoryId.value = category.categoryId
                        }
                    }
                    .focusable()
                    .clickable {
                        onSelectCategory(category.categoryId)
                        drawerOpen.value = false
                    },
                shape = surfaceShape,
                color = fillColor,
                border = surfaceBorder,
            ) {
                // A blank name falls back to the category id, so such a row still shows its id.
                Text(
                    text = category.categoryName.takeIf(String::isNotBlank) ?: category.categoryId,
                    modifier = Modifier.padding(
                        horizontal = 10.dp,
                        vertical = 8.dp
                    ),
                    color = if (isSelected) Color(0xFF111622) else Color.White,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
