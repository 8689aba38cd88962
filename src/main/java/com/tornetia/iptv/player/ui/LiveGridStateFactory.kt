/*
 * Creates a new LazyGridState on each call, which starts at the first item with zero offset.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.grid.LazyGridState

internal object LiveGridStateFactory : () -> LazyGridState {
    override fun invoke(): LazyGridState {
        return LazyGridState()
    }
}
