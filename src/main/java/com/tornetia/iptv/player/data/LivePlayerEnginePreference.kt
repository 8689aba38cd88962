/*
 * Lists the live player engine choices and parses a stored name back into one, trimmed and
 * case-insensitive, with AUTO as the fallback.
 */
package com.tornetia.iptv.player.data

enum class LivePlayerEnginePreference {
    AUTO,
    VLC,
    EXO;

    companion object {
        fun fromStorage(raw: String?): LivePlayerEnginePreference =
            entries.firstOrNull { it.name.equals(raw?.trim(), ignoreCase = true) } ?: AUTO
    }
}
