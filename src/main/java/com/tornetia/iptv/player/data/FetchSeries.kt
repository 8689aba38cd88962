/*
 * Fetches series for a category from the player API and parses the JSON array into SeriesItem
 * values.
 */
package com.tornetia.iptv.player.data

/** Loads TV series from Xtream lists. */
internal suspend fun RemotoRepository.fetchSeries(
    categoryId: String?,
    auth: XtreamAuthResponse,
): List<SeriesItem> {
    // A "fav" category, in any letter case, yields an empty list without a request.
    if (categoryId.equals("fav", ignoreCase = true)) return emptyList()
    val url =
        buildPlayerApiActionUrl(
            auth = auth,
            action = "get_series",
            categoryId =
                categoryId
                    ?.takeUnless { it.equals("all", ignoreCase = true) },
        )
    val body = safeGet(url)?.takeIf { it.isOk }?.body ?: return emptyList()
    return parseArray(body, SeriesItemFromJson)
}
