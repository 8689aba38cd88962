package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.tornetia.iptv.player.data.Category
import com.tornetia.iptv.player.ui.theme.LX

/** Horizontal strip of category chips; a tap reports the category id. */
@Composable
internal fun CategoryStrip(
    categories: List<Category>,
    selectedCategory: String,
    onSelectCategory: (String) -> Unit,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(
            count = categories.size,
            key = CategoryStripItemKey({ (it as Category).categoryId }, categories),
            contentType = CategoryStripItemContentType(CategoryStripNoContentType, categories),
            itemContent = { index -> CategoryStripItem(categories, selectedCategory) { CategorySelectAction(onSelectCategory, it)() }(this, index) },
        )
    }
}

/**
 * Phone filter bar: a button naming the current category that opens the category picker dialog,
 * and the search field.
 */
@Composable
internal fun MobileFilterBar(
    categories: List<Category>,
    selectedCategory: String,
    onSelectCategory: (String) -> Unit,
    currentLabel: String,
    query: String,
    placeholder: String,
    onQueryChange: (String) -> Unit,
) {
    val showDialog = remember(MobileCategoryPickerDialogInit)
    val pickerQuery = remember(MobileCategoryPickerQueryInit)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        val selectedName = categories.firstOrNull { it.categoryId.equals(selectedCategory, ignoreCase = true) }
            ?.let { it.categoryName.ifBlank { it.categoryId } }
        OutlinedButton(onClick = { showDialog.value = true }, modifier = Modifier.fillMaxWidth()) {
            Text(
                if (selectedName != null) "$currentLabel: $selectedName" else currentLabel,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        SearchInput(query, placeholder, onQueryChange)
    }
    if (showDialog.value) {
        val needle = pickerQuery.value.trim()
        val filtered = categories.filter {
            needle.isEmpty() || it.categoryName.contains(needle, ignoreCase = true) || it.categoryId.contains(needle, ignoreCase = true)
        }
        Dialog(onDismissRequest = MobileCategoryCloseDialogAction(showDialog)) {
            Surface(shape = RoundedCornerShape(16.dp), color = LX.superficie) {
                MobileCategoryPickerContent(pickerQuery, filtered, currentLabel, showDialog, selectedCategory, onSelectCategory)
            }
        }
    }
}

/** Single-line search field with a search icon; label is shown as the placeholder. */
@Composable
internal fun SearchInput(value: String, label: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(label) },
        leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
    )
}

/** Message shown in place of an empty list. */
@Composable
internal fun EmptyState(message: String) {
    Box(Modifier.fillMaxWidth().padding(vertical = 24.dp, horizontal = 12.dp)) {
        Text(message, color = LX.textoApagado, style = MaterialTheme.typography.bodyMedium)
    }
}
