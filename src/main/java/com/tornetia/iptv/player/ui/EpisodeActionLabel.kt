/*
 * Labels the episode action as continue when the selected episode matches lastEpisodeId, and as
 * play otherwise.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.tornetia.iptv.player.data.SeriesEpisode

@Composable
internal fun RowScope.EpisodeActionLabel(
    lastEpisodeId: String?,
    selectedEpisode: SeriesEpisode?,
) {
    Text(
        if (
            !lastEpisodeId.isNullOrBlank() &&
            selectedEpisode?.episodeId == lastEpisodeId
        ) {
            "Continuar episodio"
        } else {
            "Reproducir episodio"
        },
    )
}
