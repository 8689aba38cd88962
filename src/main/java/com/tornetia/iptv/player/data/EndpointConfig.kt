/*
 * Holds the EPG, most-viewed and audit endpoint strings read from a JSON object.
 */
package com.tornetia.iptv.player.data

import org.json.JSONObject

data class EndpointConfig(
    val epgEndpoint: String,
    val mostViewedEndpoint: String,
    val auditEndpoint: String
) {
    companion object {
        fun fromJson(obj: JSONObject?): EndpointConfig {
            // With no object, all three endpoints are empty strings rather than null.
            if (obj == null) return EndpointConfig("", "", "")
            return EndpointConfig(
                obj.optStringSafe("epg_endpoint"),
                obj.optStringSafe("most_viewed_endpoint"),
                obj.optStringSafe("audit_endpoint")
            )
        }
    }
}
