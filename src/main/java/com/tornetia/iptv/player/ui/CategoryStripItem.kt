/*
 * Draws one category chip for a lazy row from the item index. It looks up the Category, marks it
 * selected when its id matches selectedCategoryId, and keeps its own focus flag in remembered
 * state. Selection outranks focus when choosing both the animated border color and the fill color,
 * and either one thickens the border from 1dp to 2dp. Clicking hands the category to onSelect, and
 * CategoryLabel draws the content.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.tornetia.iptv.player.data.Category
import com.tornetia.iptv.player.ui.theme.LX

class CategoryStripItem(
    private val items: List<Category>,
    private val selectedCategoryId: String?,
    private val onSelect: (Category) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // The match ignores case, so a categoryId of "Sports" counts as selected when
        // selectedCategoryId is "sports".
        val selected = category.categoryId.equals(selectedCategoryId, ignoreCase = true)
        // Each item keeps its own flag, which onFocusChanged updates.
        var focused by remember { mutableStateOf(false) }
        val border by animateColorAsState(
            targetValue = when {
                // selected is checked first, so a focused chip that is also selected keeps the
                // selected border.
                selected -> LX.texto
                focused -> LX.foco
                else -> Color(0x25FFFFFF)
            },
            label = "categoryBorder"
        )
        // onFocusChanged sits before focusable in the chain so it sees that focusable's focus
        // changes; placed after it, focused would never change.
        Surface(
            modifier = Modifier
                .onFocusChanged { focused = it.isFocused }
                .focusable()
                .clickable { onSelect(category) },
            shape = RoundedCornerShape(10.dp),
            color = when {
                selected -> Color(0xFF6F3B2F)
                focused -> Color(0xA76D3A2F)
                else -> Color(0x4A251E34)
            },
            border = BorderStroke(if (selected || focused) 2.dp else 1.dp, border),
            content = { CategoryLabel(category)() }
        )
    }
}
