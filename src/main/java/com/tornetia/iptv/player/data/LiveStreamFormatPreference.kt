/*
 * Lists the live stream format choices and parses a stored name back into one, trimmed and
 * case-insensitive, with AUTO as the fallback.
 */
package com.tornetia.iptv.player.data

enum class LiveStreamFormatPreference {
    AUTO,
    M3U8,
    TS;

    companion object {
        fun fromStorage(raw: String?): LiveStreamFormatPreference =
            entries.firstOrNull { it.name.equals(raw?.trim(), ignoreCase = true) } ?: AUTO
    }
}
