/*
 * Fetches a live stream's EPG from the player API: it tries get_short_epg with the given limit
 * first and queries get_simple_data_table only when that parses to no programs.
 */
package com.tornetia.iptv.player.data

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/** Loads short EPG programs for a live stream, falling back to the simple data table. */
internal suspend fun RemotoRepository.fetchLiveEpg(
    streamId: String,
    auth: XtreamAuthResponse,
    limit: Int,
): List<EpgProgram> {
    val trimmedStreamId = streamId.trim()
    // Blank or whitespace-only ids return an empty list before any request.
    if (trimmedStreamId.isBlank()) return emptyList()

    val encodedStreamId = URLEncoder.encode(trimmedStreamId, StandardCharsets.UTF_8.toString())
    val shortEpgUrl =
        buildPlayerApiActionUrl(auth, "get_short_epg") +
            "&stream_id=$encodedStreamId&limit=$limit"
    // A null or non-ok response becomes an empty body, so parsing still runs and the fallback can
    // follow.
    val shortEpgBody = safeGet(shortEpgUrl)?.takeIf { it.isOk }?.body.orEmpty()
    val parsedShortEpg = parseEpgPrograms(shortEpgBody, trimmedStreamId)
    if (parsedShortEpg.isNotEmpty()) return parsedShortEpg

    val simpleTableUrl =
        buildPlayerApiActionUrl(auth, "get_simple_data_table") +
            "&stream_id=$encodedStreamId"
    val simpleTableBody = safeGet(simpleTableUrl)?.takeIf { it.isOk }?.body.orEmpty()
    return parseEpgPrograms(simpleTableBody, trimmedStreamId)
}
