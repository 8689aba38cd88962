/*
 * Draws a full-screen category chooser with a header holding the section title and a close button,
 * a search box tied to the caller's query state, and either an empty message or a scrollable list
 * of the categories it is given. The caller owns both MutableStates and supplies the list already
 * filtered. This composable filters nothing; it writes the query text and hides the dialog by
 * setting showDialog to false.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tornetia.iptv.player.data.Category

@Composable
internal fun MobileCategoryPickerContent(
    query: MutableState<String>,
    filteredCategories: List<Category>,
    sectionTitle: String,
    showDialog: MutableState<Boolean>,
    selectedCategoryId: String,
    onSelect: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Categorías $sectionTitle",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            // Closing only sets showDialog to false and leaves query as it is, so the old search
            // text is still there if the same state is shown again.
            TextButton(
                onClick = { showDialog.value = false }
            ) {
                Text("Cerrar")
            }
        }
        // Each keystroke writes straight into the shared query state, so anything reading query
        // recomposes with the new text.
        SearchInput(query.value, "Buscar categoría", { query.value = it })
        if (filteredCategories.isEmpty()) {
            // The message quotes the current query: typing xyz with no matches shows No hay
            // categorías para "xyz", and an empty query shows empty quotes.
            EmptyState("No hay categorías para \"${query.value}\".")
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A tap reports the categoryId to onSelect and then hides the dialog, so one tap
                // both picks a category and dismisses the picker.
                items(filteredCategories) { category ->
                    TextButton(
                        onClick = {
                            onSelect(category.categoryId)
                            showDialog.value = false
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // The current selection is highlighted in bold
                        Text(
                            text = category.categoryName,
                            fontWeight = if (category.categoryId == selectedCategoryId) FontWeight.Bold else null
                        )
                    }
                }
            }
        }
    }
}
