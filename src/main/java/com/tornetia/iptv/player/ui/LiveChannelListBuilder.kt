/*
 * Fills a LazyColumn with one keyed item per filtered channel. It is written as a function object
 * so it can serve as a content block. Each item builds a LiveChannelListRow from the shared lists
 * and state holders and runs it with the item scope and index.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.tornetia.iptv.player.data.LiveChannel

internal class LiveChannelListBuilder(
    private val filteredChannels: List<LiveChannel>,
    private val liveChannelFocusRequesters: List<FocusRequester>,
    private val selectedStreamId: MutableState<String>,
    private val onOpenChannel: (LiveChannel) -> Unit,
    private val focusedChannelId: MutableState<String>
) : (LazyListScope) -> Unit {
    override fun invoke(
        lazyColumn: LazyListScope
    ) {
        // Only the index is passed to the row, together with the whole filteredChannels list.
        lazyColumn.itemsIndexed(
            items = filteredChannels,
            // Stream id and position, so a stream id listed twice still gives distinct keys
            key = LiveChannelKey
        ) { index, channel ->
            LiveChannelListRow(
                filteredChannels,
                liveChannelFocusRequesters,
                selectedStreamId,
                onOpenChannel,
                focusedChannelId
            ).invoke(this, index)
        }
    }
}
