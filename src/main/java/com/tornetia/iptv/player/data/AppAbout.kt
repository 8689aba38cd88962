/*
 * Parses the app's name, description and developer text from JSON. A null object gives all three
 * fields as empty strings instead of failing.
 */
package com.tornetia.iptv.player.data

import org.json.JSONObject

data class AppAbout(
    val name: String,
    val description: String,
    val developed: String,
) {
    companion object {
        fun fromJson(obj: JSONObject?): AppAbout {
            if (obj == null) return AppAbout(name = "", description = "", developed = "")
            return AppAbout(
                name = obj.optStringSafe("name"),
                description = obj.optStringSafe("description"),
                developed = obj.optStringSafe("developed"),
            )
        }
    }
}
