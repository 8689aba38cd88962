/*
 * Draws the chip at a given index of the strip's bundle list. Every chip gets the same width and
 * height, plus a select action bound to its own bundle.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.tornetia.iptv.player.data.PlatformGroup

internal class PlatformChipStripItem(private val items: List<PlatformContentBundle>, private val chipWidth: Dp, private val chipHeight: Dp, private val onSelect: (PlatformGroup) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val bundle = items[index]
        PlatformChip(bundle, chipWidth, chipHeight, PlatformChipSelectAction(onSelect, bundle))
    }
}
