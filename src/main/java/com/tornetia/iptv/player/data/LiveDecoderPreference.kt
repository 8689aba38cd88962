/*
 * Names the stored live decoder choice, with AUTO as the fallback.
 */
package com.tornetia.iptv.player.data

enum class LiveDecoderPreference {
    AUTO,
    HARDWARE,
    SOFTWARE;

    companion object {
        /**
         * Input is trimmed and matched case-insensitively, so " hardware " gives HARDWARE; null or
         * unknown text gives AUTO.
         */
        fun fromStorage(raw: String?): LiveDecoderPreference =
            entries.firstOrNull { it.name.equals(raw?.trim(), ignoreCase = true) } ?: AUTO
    }
}
