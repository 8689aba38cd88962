/*
 * Parses API key settings from JSON. A null object leaves sourceDown as an empty string.
 */
package com.tornetia.iptv.player.data

import org.json.JSONObject

data class ApiKeyConfig(
    val sourceDown: String,
) {
    companion object {
        fun fromJson(obj: JSONObject?): ApiKeyConfig {
            if (obj == null) return ApiKeyConfig(sourceDown = "")
            return ApiKeyConfig(sourceDown = obj.optStringSafe("source_down"))
        }
    }
}
