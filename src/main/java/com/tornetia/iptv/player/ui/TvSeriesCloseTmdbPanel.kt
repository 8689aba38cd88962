/*
 * Left-edge handler that hides the info panel and then asks the caller to open the category list.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class TvSeriesCloseTmdbPanel(
    private val onOpenCategories: () -> Unit,
    private val showTmdbPanel: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTmdbPanel.value = false
        onOpenCategories()
    }
}
