/*
 * Draws the live-channel grid cell at a given index, using LiveChannelCompactTile on phones and
 * MediaTile on every other profile. Each branch wraps the open callback in an action object bound
 * to that channel and keeps it in remember, keyed on the callback and the channel. The click
 * handler therefore stays the same instance across recompositions until either key changes. Both
 * tiles take their image from the first non-blank icon URL.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.tornetia.iptv.player.data.LiveChannel

internal class LiveGridCell(
    private val items: List<LiveChannel>,
    private val profile: DeviceProfile,
    private val onOpenChannel: (LiveChannel) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // Index must lie within items, or this throws.
        val item = items[index]
        if (profile.isPhone) {
            val action = remember(onOpenChannel, item) { LiveCompactTileOpenAction(onOpenChannel, item) }
            LiveChannelCompactTile(
                item.name,
                "Canal en vivo",
                "ID ${item.streamId}",
                item.icon.firstNonBlankUrl(),
                action
            )
        } else {
            val action = remember(onOpenChannel, item) { LiveMediaTileOpenAction(onOpenChannel, item) }
            // The image height and the compact flag keep their defaults
            MediaTile(
                item.name,
                "Live \u2022 ${item.streamId}",
                item.icon.firstNonBlankUrl(),
                onClick = action
            )
        }
    }
}
