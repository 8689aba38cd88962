/*
 * Holds one episode of a series and turns its season, episode and title into a short label.
 */
package com.tornetia.iptv.player.data

data class SeriesEpisode(
    val seriesId: String,
    val episodeId: String,
    val title: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val containerExtension: String,
    val plot: String
) {
    fun displayLabel(): String {
        // Numbers of zero or below become 0. For example, season 3, episode 7 and title "Pilot"
        // give "T03E07 • Pilot", and a blank title drops the suffix.
        val season = if (seasonNumber > 0) seasonNumber else 0
        val epNum = if (episodeNumber > 0) episodeNumber else 0
        val s = season.toString().padStart(2, '0')
        val e = epNum.toString().padStart(2, '0')
        val suffix = if (title.isNotBlank()) " • $title" else ""
        return "T${s}E${e}$suffix"
    }
}
