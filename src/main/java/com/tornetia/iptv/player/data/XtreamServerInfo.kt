/*
 * Holds the server address fields read from the server_info JSON object. Every field, ports
 * included, is kept as a string.
 */
package com.tornetia.iptv.player.data

import org.json.JSONObject

data class XtreamServerInfo(
    val serverProtocol: String,
    val url: String,
    val port: String,
    val httpsPort: String
) {
    companion object {
        fun fromJson(obj: JSONObject?): XtreamServerInfo {
            // A missing object yields empty strings rather than null, so callers can read every
            // field without null checks.
            if (obj == null) return XtreamServerInfo("", "", "", "")
            return XtreamServerInfo(
                serverProtocol = obj.optStringSafe("server_protocol"),
                url = obj.optStringSafe("url"),
                port = obj.optStringSafe("port"),
                httpsPort = obj.optStringSafe("https_port")
            )
        }
    }
}
