/*
 * Click handler that forwards the highlighted episode's id, and does nothing when no episode is
 * highlighted.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.SeriesEpisode

internal class HighlightedEpisodeSelect(
    private val highlightedEpisode: SeriesEpisode?,
    private val onSelectEpisode: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        highlightedEpisode?.episodeId?.let(onSelectEpisode)
    }
}
