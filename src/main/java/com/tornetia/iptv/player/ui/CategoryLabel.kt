/*
 * Draws one category as small padded text, using its name or its id in place of the name.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tornetia.iptv.player.data.Category

class CategoryLabel(private val cat: Category) {
    @Composable
    operator fun invoke() {
        Text(
            text = cat.categoryName.ifBlank { cat.categoryId },
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
