/*
 * Fetches a series' details with get_series_info and parses its "episodes" object into
 * SeriesEpisode values for the trimmed id.
 */
package com.tornetia.iptv.player.data

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import org.json.JSONObject

/** Loads the episodes of a series. */
internal suspend fun RemotoRepository.fetchSeriesEpisodes(
    seriesId: String,
    auth: XtreamAuthResponse,
): List<SeriesEpisode> {
    val trimmedSeriesId = seriesId.trim()
    // Blank ids return an empty list before any request.
    if (trimmedSeriesId.isBlank()) return emptyList()
    val encodedSeriesId = URLEncoder.encode(trimmedSeriesId, StandardCharsets.UTF_8.toString())
    val url =
        buildPlayerApiActionUrl(auth, "get_series_info") +
            "&series_id=$encodedSeriesId"
    val body = safeGet(url)?.takeIf { it.isOk }?.body.orEmpty()
    if (body.isBlank()) return emptyList()
    // A blank body, unparseable JSON, or an "episodes" value that is missing or not an object each
    // give an empty list instead of an exception.
    val root = runCatching { JSONObject(body) }.getOrNull() ?: return emptyList()
    val episodesRoot = root.optJSONObject("episodes") ?: return emptyList()
    return parseSeriesEpisodes(trimmedSeriesId, episodesRoot)
}
