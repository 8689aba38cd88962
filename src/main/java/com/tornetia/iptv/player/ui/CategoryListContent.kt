/*
 * Fills a lazy list with one clickable row per category, showing the selected one with a darker
 * fill, thicker border and bolder text. The class is a function object over LazyListScope, so it
 * can be passed wherever list content is expected. A click reports the category id through
 * onSelect and then sets the shared dialog flag to false.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.tornetia.iptv.player.data.Category

/** Listado de categorías con la seleccionada resaltada; clic aplica y cierra el diálogo. */
internal class CategoryListContent(
    private val filteredCategories: List<Category>,
    private val selectedCategoryId: String,
    private val onSelect: (String) -> Unit,
    private val showDialog: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Keys join index and id, so index 3 with id "12" gives "3_12". Duplicate ids still get
        // distinct keys, but filtering shifts the indexes and therefore changes the keys.
        scope.items(
            count = filteredCategories.size,
            key = { i ->
                val c = filteredCategories[i]
                "${i}_${c.categoryId}"
            },
            contentType = { null },
        ) { i ->
            val cat = filteredCategories[i]
            // Ids are matched ignoring case, so "News" and "news" both count as selected. Several
            // rows can be highlighted if their ids differ only in case.
            val isSel = cat.categoryId.equals(selectedCategoryId, ignoreCase = true)
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The selection is reported before the dialog flag is cleared.
                        onSelect(cat.categoryId)
                        showDialog.value = false
                    },
                shape = RoundedCornerShape(10.dp),
                color = if (isSel) Color(0xFF8A4A3B) else Color(0x4D251E34),
                border = BorderStroke(
                    if (isSel) 2.dp else 1.dp,
                    if (isSel) Color(0xFFFFCBBF) else Color(0x2EFFFFFF),
                ),
            ) {
                // A blank name falls back to the id, and long text is cut to one line ending in an
                // ellipsis.
                Text(
                    cat.categoryName.ifBlank { cat.categoryId },
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = if (isSel) FontWeight.SemiBold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }

}
