/*
 * Callable that writes each channel search query into shared Compose state, replacing the previous
 * text.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class ChannelQueryChange(
    private val channelQuery: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(query: String) {
        channelQuery.value = query
    }
}
