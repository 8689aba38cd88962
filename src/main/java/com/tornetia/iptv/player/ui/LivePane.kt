/*
 * Builds the live TV screen. LivePane first derives the events list from the unfiltered channels:
 * it drops parental-blocked categories and repeated streams, and pairs each channel with a time
 * read from its name. TV profiles hand everything to TvLivePane, which keeps its own search text,
 * focus requesters and selection slots. Other profiles build one lazy grid whose full-width first
 * item holds the filters and rails, followed by the channels that match the trimmed search.
 * LiveRails draws the recent and events rails in both layouts.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tornetia.iptv.player.data.Category
import com.tornetia.iptv.player.data.LiveChannel
import java.util.Calendar

/**
 * Live TV: categories, the channel list with its search, recent channels and the live-events
 * strip. TV shows the category column beside the channel list; phones and tablets a filter header
 * above a channel grid.
 */
@Composable
internal fun LivePane(
    categories: List<Category>,
    selectedCategoryId: String,
    channels: List<LiveChannel>,
    allChannels: List<LiveChannel>,
    parentalBlockedCategoryIds: Set<String>,
    searchQuery: String,
    recentChannels: List<LiveChannel>,
    deviceProfile: DeviceProfile,
    onSelectCategory: (String) -> Unit,
    onSearchChange: (String) -> Unit,
    onChannelClick: (LiveChannel) -> Unit,
) {
    // allChannels is the unfiltered list, so the events strip drops the parental-blocked
    // categories itself.
    val blockedIds = remember(parentalBlockedCategoryIds) {
        // Each blocked id goes through LiveBlockedIdNormalizer, and ids that fail
        // LiveBlockedIdNotBlank are dropped. The channel check below runs each categoryId through
        // the same normalizer, so both sides are compared in one form.
        parentalBlockedCategoryIds.map(LiveBlockedIdNormalizer).filter(LiveBlockedIdNotBlank).toSet()
    }
    // Recomputed only when allChannels or the blocked set changes. distinctBy keeps the first
    // channel for each streamId, so a stream listed under two event categories shows once. The
    // time is read when the list is built, so it carries the date of that moment.
    val events = remember(allChannels, blockedIds) {
        allChannels
            .filter(LiveEventCategoryFilter)
            .filter { LiveBlockedIdNormalizer(it.categoryId) !in blockedIds }
            .distinctBy { it.streamId }
            .map { it to liveEventTimeMillis(it) }
    }
    // TV returns here with its own layout. searchQuery and onSearchChange are not passed on,
    // because TvLivePane keeps a separate query.
    if (deviceProfile.isTv) {
        TvLivePane(categories, selectedCategoryId, channels, recentChannels, events, deviceProfile, onSelectCategory, onChannelClick)
        return
    }
    // The grid filters on the trimmed text and reports it, while the search inputs still show
    // searchQuery as typed; for example "  espn " filters as "espn".
    val query = searchQuery.trim()
    val filtered = remember(channels, query) { filterLiveChannels(channels, query) }
    // LiveGridStateFactory is the remember calculation, run once for this slot, so the grid keeps
    // its scroll position across recompositions.
    val gridState = remember(LiveGridStateFactory)
    // Phones get one column. Wider profiles get as many columns of at least 170dp as fit with the
    // 8dp gaps: a 720dp width gives (720 + 8) / (170 + 8) = 4 columns.
    LazyVerticalGrid(
        columns = if (deviceProfile.isPhone) GridCells.Fixed(1) else GridCells.Adaptive(170.dp),
        modifier = Modifier.fillMaxSize(),
        state = gridState,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Phones get the combined MobileFilterBar; tablets get the category strip and a
                // separate search field.
                if (deviceProfile.isPhone) {
                    MobileFilterBar(categories, selectedCategoryId, onSelectCategory, "Canales", searchQuery, "Buscar canal o stream id", onSearchChange)
                } else {
                    CategoryStrip(categories, selectedCategoryId, onSelectCategory)
                    SearchInput(searchQuery, "Buscar canal o stream id", onSearchChange)
                }
                // The rails sit inside the header item, so they scroll away with the grid. The
                // remembered list state keeps the recent rail's own scroll position.
                LiveRails(recentChannels, events, deviceProfile, onChannelClick, remember(ContinueRailListStateFactory))
            }
        }
        // With no match, a full-width message with the trimmed query follows the header, and the
        // items call below adds zero cells.
        if (filtered.isEmpty()) {
            item(span = { GridItemSpan(maxLineSpan) }) { EmptyState("No se encontraron canales para \"$query\".") }
        }
        // Each helper is built over filtered, the same list that gives count, so indices stay in
        // range. Every cell spans one column and all cells share the null content type.
        // LiveChannelKey must give distinct keys within filtered, as the lazy grid requires.
        items(
            count = filtered.size,
            key = LiveGridItemKey(LiveChannelKey, filtered),
            span = LiveGridCellSpan({ _, _, _ -> GridItemSpan(1) }, filtered),
            contentType = LiveGridContentType(filtered),
            itemContent = { index -> LiveGridCell(filtered, deviceProfile, onChannelClick)(this, index) },
        )
    }
}

/** TV layout: category column, and the recent/events rails above the focusable channel list. */
@Composable
private fun TvLivePane(
    categories: List<Category>,
    selectedCategoryId: String,
    channels: List<LiveChannel>,
    recentChannels: List<LiveChannel>,
    events: List<Pair<LiveChannel, Long>>,
    deviceProfile: DeviceProfile,
    onSelectCategory: (String) -> Unit,
    onChannelClick: (LiveChannel) -> Unit,
) {
    // The TV search text lives here, not in the caller's searchQuery, so it is lost when this
    // composable leaves the composition.
    val channelQuery = remember(ChannelQueryState)
    val focusedCategoryId = remember(SelectedIdState)
    val selectedStreamId = remember(SelectedIdState)
    val focusedChannelId = remember(SelectedIdState)
    // One FocusRequester per category, matched to categories by index. The list is rebuilt only
    // when the count changes, not when the same number of categories is replaced.
    val categoryRequesters = remember(categories.size) { List(categories.size) { FocusRequester() } }
    val trimmedQuery = channelQuery.value.trim()
    val filtered = remember(channels, trimmedQuery) { filterLiveChannels(channels, trimmedQuery) }
    // Channel requesters are matched to filtered by index in the same way. A search that changes
    // the result count builds a new list of requesters.
    val channelRequesters = remember(filtered.size) { List(filtered.size) { FocusRequester() } }
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(Modifier.width(280.dp).fillMaxHeight()) {
            TvLiveCatalogColumn(
                listState = rememberLazyListState(),
                categories = categories,
                selectedLiveCategoryId = selectedCategoryId,
                liveCategoryFocusRequesters = categoryRequesters,
                onSelectCategory = onSelectCategory,
                focusedCategoryIdDelegate = focusedCategoryId,
            )
        }
        Column(Modifier.weight(1f).fillMaxHeight()) {
            LiveRails(recentChannels, events, deviceProfile, onChannelClick, remember(ContinueRailListStateFactory))
            Box(Modifier.fillMaxWidth().weight(1f)) {
                // The list gets the raw query for its text field and the trimmed one for
                // reporting, matching the filtered list above.
                LiveCatalogContent(
                    query = channelQuery.value,
                    onQueryChange = remember(channelQuery) { ChannelQueryChange(channelQuery) },
                    filteredChannels = filtered,
                    trimmedQuery = trimmedQuery,
                    liveChannelListState = rememberLazyListState(),
                    liveChannelFocusRequesters = channelRequesters,
                    selectedStreamId = selectedStreamId,
                    onOpenChannel = onChannelClick,
                    focusedChannelId = focusedChannelId,
                ).Content()
            }
        }
    }
}

/** "Recientes" rail and the live-events strip; each is left out when it has nothing to show. */
@Composable
private fun LiveRails(
    recentChannels: List<LiveChannel>,
    events: List<Pair<LiveChannel, Long>>,
    deviceProfile: DeviceProfile,
    onChannelClick: (LiveChannel) -> Unit,
    recentListState: LazyListState,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each rail and its title are skipped when their list is empty, so a pane with neither
        // shows no headings.
        if (recentChannels.isNotEmpty()) {
            Text("Recientes", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            LazyRow(state = recentListState, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    count = recentChannels.size,
                    key = ContinueChannelRailKeyFunction(ContinueChannelRailKey, recentChannels),
                    contentType = ContinueChannelRailContentType(recentChannels),
                    itemContent = { index -> ContinueChannelRailItem(recentChannels, deviceProfile, onChannelClick)(this, index) },
                )
            }
        }
        if (events.isNotEmpty()) {
            Text("Eventos en vivo", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), content = LiveEventsStripContent(events, onChannelClick))
        }
    }
}

/** Channels whose name or stream id contains the query (ignoring case); all for a blank query. */
private fun filterLiveChannels(channels: List<LiveChannel>, query: String): List<LiveChannel> =
    if (query.isBlank()) channels
    else channels.filter { it.name.contains(query, ignoreCase = true) || it.streamId.contains(query, ignoreCase = true) }

/**
 * Today's time written in an event channel's name as "HH:mm" (e.g. "Evento 3 | 21:30 Final"), or 0
 * when the name carries none.
 */
private fun liveEventTimeMillis(channel: LiveChannel): Long {
    // Hours run 0 to 23 with an optional leading digit, then ":" or ".", then minutes 00 to 59;
    // only the first match counts. "Final 21:30" gives 21 and 30, "9.05" gives 9 and 5, and
    // "24:00" matches nothing, so the result is 0.
    val match = Regex("""\b([01]?\d|2[0-3])[:.]([0-5]\d)\b""").find(channel.name) ?: return 0L
    // Starts from the current instant in the default time zone and replaces only hour, minute,
    // second and millisecond, so the date stays today's: called at 18:00, "21:30" yields today at
    // 21:30:00.000.
    return Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, match.groupValues[1].toInt())
        set(Calendar.MINUTE, match.groupValues[2].toInt())
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
