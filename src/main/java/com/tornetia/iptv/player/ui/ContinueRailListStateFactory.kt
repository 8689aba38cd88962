/*
 * Returns a brand-new LazyListState on each call, so every caller gets its own scroll position.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyListState

internal object ContinueRailListStateFactory : () -> LazyListState {
    override fun invoke(): LazyListState {
        return LazyListState()
    }
}
