/*
 * Draws one channel of a rail from its index, in a Box whose width depends on the device profile.
 * Phones get a compact tile tagged "Reciente", and other devices get a MediaTile. Click handlers
 * are remembered with onOpenChannel and channel as keys, so the same object is reused across
 * recompositions until either key changes.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tornetia.iptv.player.data.LiveChannel

class ContinueChannelRailItem(
    private val items: List<LiveChannel>,
    private val profile: DeviceProfile,
    private val onOpenChannel: (LiveChannel) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // TV is checked first, so a profile that is both TV and wide gets 260dp, not 170dp.
        val width = when {
            profile.isTv -> 260.dp
            profile.isWideLayout -> 170.dp
            else -> 132.dp
        }
        Box(Modifier.width(width)) {
            if (profile.isPhone) {
                LiveChannelCompactTile(
                    title = channel.name,
                    subtitle = "Canal en vivo",
                    tag = "Reciente",
                    imageUrl = channel.icon.firstNonBlankUrl(),
                    onClick = remember(onOpenChannel, channel) { ContinueChannelPhoneClick(onOpenChannel, channel) }
                )
            } else {
                // TV passes 220dp and false as the last flag, and other devices pass 102dp and
                // true.
                MediaTile(
                    channel.name,
                    "Canal en vivo",
                    channel.icon.firstNonBlankUrl(),
                    if (profile.isTv) 220.dp else 102.dp,
                    !profile.isTv,
                    remember(onOpenChannel, channel) { ContinueChannelMediaTileClick(onOpenChannel, channel) }
                )
            }
        }
    }
}
