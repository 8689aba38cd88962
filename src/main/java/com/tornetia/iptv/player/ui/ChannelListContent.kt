/*
 * Fills a lazy list with one ChannelRow per channel, highlights rows whose streamId equals
 * currentStreamId, and sends the clicked channel to onSelectChannel.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed

import com.tornetia.iptv.player.data.LiveChannel

internal class ChannelListContent(
    private val channels: List<LiveChannel>,
    private val currentStreamId: String?,
    private val onSelectChannel: (LiveChannel) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Adding the index keeps keys unique even when stream IDs repeat; for example, two
        // channels with streamId 42 at indices 0 and 3 get keys 42_0 and 42_3.
        scope.itemsIndexed(
            items   = channels,
            key     = { index, channel -> "${channel.streamId}_$index" },
        ) { _, channel ->
            val isSelected = channel.streamId == currentStreamId
            ChannelRow(
                channel    = channel,
                isSelected = isSelected,
                onClick    = { onSelectChannel(channel) }
            )
        }
    }
}
