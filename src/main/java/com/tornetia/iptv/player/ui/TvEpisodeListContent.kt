package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.tornetia.iptv.player.data.SeriesEpisode
import com.tornetia.iptv.player.ui.theme.LX

internal fun LazyListScope.tvEpisodeListContent(
    visibleEpisodes: List<SeriesEpisode>,
    lastEpisodeId: String?,
    episodeFocusRequesters: List<FocusRequester>,
    onSelectEpisode: (String) -> Unit,
    focusedEpisodeState: MutableState<String?>,
) {
            // Keys keep each card's focus and state tied to its episode when the list changes; the
            // position keeps them distinct when an episode id repeats.
            itemsIndexed(
                visibleEpisodes,
                key = EpisodeKey
            ) { index, episode ->
                SeriesEpisodeCard(
                    episode = episode,
                    isSaved = !lastEpisodeId.isNullOrBlank() && episode.episodeId == lastEpisodeId,
                    focusRequester = episodeFocusRequesters.getOrNull(index),
                    onClick = { onSelectEpisode(episode.episodeId) },
                    onFocusChanged = { isFocused ->
                        if (isFocused) focusedEpisodeState.value = episode.episodeId
                    }
                )
            }
            // Placeholder row when the selected season has no episodes
            if (visibleEpisodes.isEmpty()) {
                // This item is added only when the list is empty, so its key never sits beside an
                // episode key.
                item(key = "series_detail_empty_episodes") {
                    Text("No hay episodios para esta seleccion.", color = LX.textoApagado)
                }
            }
}
