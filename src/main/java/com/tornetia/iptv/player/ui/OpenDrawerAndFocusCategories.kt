/*
 * Opens the drawer and sets a pending flag asking for focus to move to the category list.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class OpenDrawerAndFocusCategories(
    private val drawerOpen: MutableState<Boolean>,
    private val pendingCategoryFocus: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        drawerOpen.value = true
        pendingCategoryFocus.value = true
    }

}
