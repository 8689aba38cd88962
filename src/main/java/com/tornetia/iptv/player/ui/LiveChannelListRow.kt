/*
 * Renders one entry of the live channel list from its index. The row looks up its channel and
 * compares its streamId with two shared states, the selected and focused stream IDs. That
 * comparison picks the background, border, side bar and name weight, and the row writes those
 * states back on focus and click. Focus requesters are matched to rows by the same index. Because
 * every row reads and writes the same two states, a change made by one row recolors the row that
 * held the state before, on the next recomposition.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.ui.theme.LX

/**
 * Draws one channel row in the lazy list, sharing selection and focus state across all rows.
 */
class LiveChannelListRow(
    private val items: List<LiveChannel>,
    private val liveChannelFocusRequesters: List<FocusRequester>,
    private val selectedStreamIdState: MutableState<String>,
    private val onOpenChannel: (LiveChannel) -> Unit,
    private val focusedChannelIdState: MutableState<String>,
) {
    /**
     * index must be a valid position in items, or the lookup below throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // Matching is by streamId, so two channels that share an id would both render as selected.
        val selected = channel.streamId == selectedStreamIdState.value
        // This state is set only when a row gains focus and is not cleared here when focus leaves,
        // so the last focused row keeps the focused look.
        val focused = channel.streamId == focusedChannelIdState.value // realce enquanto tem foco
        val rowShape = RoundedCornerShape(8.dp)
        // Example: a row that is both selected and focused takes 0xFF7360A1 here and the 3 dp
        // border below.
        val rowBg =
            when {
                // Selected takes priority over focused in background, border and side bar.
                selected -> Color(0xFF7360A1)
                focused -> Color(0xCC86483A)
                else -> Color(0x38211B2E)
            }
        val rowBorder =
            when {
                selected ->
                    BorderStroke(3.dp, LX.texto)
                focused ->
                    BorderStroke(2.dp, Color(0xFFFFAF9D))
                else ->
                    BorderStroke(1.dp, Color(0x20FFFFFF))
            }
        // Rows beyond the requester list get no requester instead of throwing.
        val linhaMod =
            liveChannelFocusRequesters.getOrNull(index)?.let { req ->
                Modifier.focusRequester(req)
            } ?: Modifier
        // focusRequester and onFocusChanged come before focusable so both attach to this row's own
        // focus target.
        Surface(
            modifier = linhaMod
                .fillMaxWidth()
                .onFocusChanged { fs ->
                    if (fs.hasFocus) {
                        // Moving focus onto a row also selects it, so D-pad navigation moves the
                        // selection with it.
                        focusedChannelIdState.value = channel.streamId
                        // The check skips a redundant write when the focused row is already the
                        // selected one.
                        if (selectedStreamIdState.value != channel.streamId) {
                            selectedStreamIdState.value = channel.streamId
                        }
                    }
                }
                .focusable()
                .clickable {
                    // A click on the selected row opens the channel; on any other row it only
                    // selects it.
                    if (selected) {
                        // selected is read from the composition that created this lambda. Focusing
                        // a row with the D-pad selects it first, so a press on that row after it
                        // recomposes opens the channel.
                        onOpenChannel(channel)
                    } else {
                        selectedStreamIdState.value = channel.streamId
                    }
                },
            shape = rowShape,
            color = rowBg,
            border = rowBorder,
        ) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A 5×22 dp bar. The 999 dp corner radius is larger than half its size, so its
                // ends are fully rounded.
                Box(
                    Modifier
                        .width(5.dp)
                        .height(22.dp)
                        .clip(RoundedCornerShape(999.dp))
                        .background(
                            when {
                                selected -> LX.texto
                                focused -> LX.foco
                                else -> Color.Transparent
                            }
                        )
                )
                // Shows the position in the current list, not a channel number, so index 0
                // displays 1. The width is fixed at 28 dp.
                Text(
                    text = (index + 1).toString(),
                    modifier = Modifier.width(28.dp),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // Blank icons draw nothing, so the name moves left into that space.
                if (channel.icon.isNotBlank()) {
                    // Decorative, because the channel name beside it carries the text.
                    AsyncImage(
                        model = channel.icon,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp).clip(RoundedCornerShape(4.dp)),
                        contentScale = ContentScale.Crop,
                    )
                }
                // A single line with an ellipsis keeps every row at one line of text in height,
                // however long the name is.
                Text(
                    text = channel.name,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
}
