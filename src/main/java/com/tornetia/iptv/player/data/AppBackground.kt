/*
 * Parses background settings from JSON into an overlay colour code and a list of image URLs. The
 * first URL is exposed separately for single-image use and is empty when no URL survives parsing.
 */
package com.tornetia.iptv.player.data

import org.json.JSONObject

data class AppBackground(
    val overlayColorCode: String,
    val backgroundUrls: List<String>,
) {
    val firstBackgroundUrl: String get() = backgroundUrls.firstOrNull().orEmpty()

    companion object {
        fun fromJson(obj: JSONObject?): AppBackground {
            if (obj == null) return AppBackground(overlayColorCode = "", backgroundUrls = emptyList())
            val list = mutableListOf<String>()
            // A missing or non-array background_url value leaves the list empty.
            obj.optJSONArray("background_url")?.let { arr ->
                for (i in 0 until arr.length()) {
                    // Each entry is converted to text and trimmed, and blank results are dropped,
                    // so [" a ", " "] yields ["a"].
                    val s = (arr.opt(i)?.toString() ?: "").trim()
                    if (s.isNotBlank()) list += s
                }
            }
            return AppBackground(
                overlayColorCode = obj.optStringSafe("background_orverlay_color_code"),
                backgroundUrls = list,
            )
        }
    }
}
