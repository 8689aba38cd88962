/*
 * Renders the live channel catalog screen as a column with a bold title, a search field bound to
 * query and onQueryChange, and then either an empty-state message or a lazy list of the filtered
 * channels. Every value comes from the caller. The list's rows are built by
 * LiveChannelListBuilder, which is handed the focus requesters, onOpenChannel and the shared
 * selectedStreamId and focusedChannelId holders unchanged.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tornetia.iptv.player.data.LiveChannel

/**
 * Every input is a constructor value that Content only reads, so showing a new query or filter
 * result needs a new instance.
 */
internal class LiveCatalogContent(
    private val query: String,
    private val onQueryChange: (String) -> Unit,
    private val filteredChannels: List<LiveChannel>,
    private val trimmedQuery: String,
    private val liveChannelListState: LazyListState,
    private val liveChannelFocusRequesters: List<FocusRequester>,
    private val selectedStreamId: MutableState<String>,
    private val onOpenChannel: (LiveChannel) -> Unit,
    private val focusedChannelId: MutableState<String>
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.fillMaxSize().padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Todos Canales",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            SearchInput(
                query,
                "Buscar canal o stream id",
                onQueryChange
            )

            // The message quotes trimmedQuery, not the raw query text. When nothing matches, the
            // LazyColumn is not composed, so liveChannelListState is not attached to any list.
            if (filteredChannels.isEmpty()) {
                EmptyState("No se encontraron canales para \"$trimmedQuery\".")
            } else {
                // An instance of LiveChannelListBuilder is itself a (LazyListScope) -> Unit, so it
                // is passed directly as the content block.
                LazyColumn(
                    state = liveChannelListState,
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    content = LiveChannelListBuilder(
                        filteredChannels = filteredChannels,
                        liveChannelFocusRequesters = liveChannelFocusRequesters,
                        selectedStreamId = selectedStreamId,
                        onOpenChannel = onOpenChannel,
                        focusedChannelId = focusedChannelId
                    )
                )
            }
        }
    }
}
