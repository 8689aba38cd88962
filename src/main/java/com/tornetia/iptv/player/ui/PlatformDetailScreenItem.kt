/*
 * Draws the platform detail header as one lazy-list item. It takes the bundle's platform, the hero
 * item, the device profile, the back callback and a remembered open handler.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.VodItem

internal class PlatformDetailScreenItem(private val bundle: PlatformContentBundle, private val hero: PlatformItem, private val profile: DeviceProfile, private val onBack: () -> Unit, private val onOpenMovie: (VodItem) -> Unit, private val onOpenSeries: (SeriesItem) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reuse the handler until either callback changes
        val onOpen = remember(onOpenMovie, onOpenSeries) { PlatformItemOpenHandler(onOpenMovie, onOpenSeries) }
        // The header receives one callback that accepts any PlatformItem, so it can open both
        // movies and series without knowing which callback to call.
        PlatformDetailHeader(bundle.platform, hero, profile, onBack, onOpen)
    }
}
