/*
 * Fetches VOD movies for a category from the player API and parses the JSON array into VodItem
 * values.
 */
package com.tornetia.iptv.player.data

/** Loads VOD movies from Xtream streams. */
internal suspend fun RemotoRepository.fetchMovies(
    categoryId: String?,
    auth: XtreamAuthResponse,
): List<VodItem> {
    // A "fav" category, in any letter case, yields an empty list without a request.
    if (categoryId.equals("fav", ignoreCase = true)) return emptyList()
    val url =
        buildPlayerApiActionUrl(
            auth = auth,
            action = "get_vod_streams",
            categoryId =
                categoryId
                    ?.takeUnless { it.equals("all", ignoreCase = true) },
        )
    val body = safeGet(url)?.takeIf { it.isOk }?.body ?: return emptyList()
    return parseArray(body, VodItemFromJson)
}
