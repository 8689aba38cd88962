package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.tornetia.iptv.player.data.LiveChannel

/**
 * Builds one row per filtered channel. Focus requesters are matched by position, so
 * liveChannelFocusRequesters needs at least as many entries as filteredChannels.
 */
internal class LiveChannelListBuilder(
    private val filteredChannels: List<LiveChannel>,
    private val liveChannelFocusRequesters: List<FocusRequester>,
    private val selectedStreamId: MutableState<String>,
    private val onOpenChannel: (LiveChannel) -> Unit,
    private val focusedChannelId: MutableState<String>
) : (LazyListScope) -> Unit {
    override fun invoke(
        LazyColumn: LazyListScope
    ) {
        // Stream ids must be unique within filteredChannels, because lazy list keys cannot repeat.
        LazyColumn.itemsIndexed(
            items = filteredChannels,
            // Stable key per channel so focus and scroll survive list changes
            key = { _, channel -> channel.streamId }
        ) { index, channel ->
            ItemsIndexedItemLambda(
                filteredChannels,
                liveChannelFocusRequesters,
                selectedStreamId,
                onOpenChannel,
                focusedChannelId
            ).invoke(this, index)
        }
    }
}
