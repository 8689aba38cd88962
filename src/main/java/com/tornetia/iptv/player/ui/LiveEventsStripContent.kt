/*
 * Renders a list of (channel, event time in millis) pairs as live-event cards inside a lazy row,
 * and passes the channel to onOpenChannel when its card is tapped.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyListScope

import com.tornetia.iptv.player.data.LiveChannel

internal class LiveEventsStripContent(
    private val events: List<Pair<LiveChannel, Long>>,
    private val onOpenChannel: (LiveChannel) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // Keys come from each channel's streamId, so every event in the list needs a distinct
        // streamId, since lazy list keys must be unique.
        lazyRow.items(
            count = events.size,
            key = { index -> events[index].first.streamId },
            contentType = { null },
            itemContent = { index: Int ->
                val (channel, eventAtMillis) = events[index]
                LiveEventCard(
                    channel,
                    eventAtMillis,
                    { onOpenChannel(channel) }
                )
            }
        )
    }
}
