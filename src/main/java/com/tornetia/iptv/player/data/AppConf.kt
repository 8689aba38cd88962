/*
 * Builds the player's feature flags and stream settings from an optional JSON object, using fixed
 * fallback values when no object is given.
 */
package com.tornetia.iptv.player.data

import org.json.JSONObject

data class AppConf(
    val epgRoku: Boolean,
    val epgCatchup: Boolean,
    val homePreviewAutoplay: Boolean,
    val startupMsg: String,
    val userAgent: String,
    val streamFormat: String,
    /** Default true. */
    val fireRecovery: Boolean = true,
    /** Default true. */
    val engineMemory: Boolean = true,
    /** Default true. */
    val vlcReload: Boolean = true
) {
    companion object {
        fun fromJson(obj: JSONObject?): AppConf {
            // Without an object, epgRoku and epgCatchup are false, homePreviewAutoplay is true,
            // both strings are empty, streamFormat is "ts", and the last three flags keep their
            // constructor defaults of true.
            if (obj == null) return AppConf(false, false, true, "", "", "ts")
            // homePreviewAutoplay and the last three flags pass true as the fallback. A
            // stream_format that is empty or whitespace-only, such as "  ", becomes "ts".
            return AppConf(
                epgRoku = obj.optBooleanLike("epg_roku"),
                epgCatchup = obj.optBooleanLike("epg_catchup"),
                homePreviewAutoplay = obj.optBooleanLike("home_preview_autoplay", true),
                startupMsg = obj.optStringSafe("startup_msg"),
                userAgent = obj.optStringSafe("user_agent"),
                streamFormat = obj.optStringSafe("stream_format").ifBlank { "ts" },
                fireRecovery = obj.optBooleanLike("fire_recovery", true),
                engineMemory = obj.optBooleanLike("engine_memory", true),
                vlcReload = obj.optBooleanLike("vlc_reload", true)
            )
        }
    }
}
