/*
 * Parses an authentication reply into user info and server info, and keeps the original text.
 * isValid then decides whether the login can be used.
 */
package com.tornetia.iptv.player.data

import org.json.JSONException
import org.json.JSONObject

data class XtreamAuthResponse(
    val userInfo: XtreamUserInfo,
    val serverInfo: XtreamServerInfo,
    val rawJson: String
) {
    val isValid: Boolean
        get() {
            // Any single failing check makes the response invalid: auth of 0, the status "expired"
            // in any letter case, or a blank username or password. For example, auth 1 with status
            // "Active" and non-blank credentials passes.
            if (userInfo.auth == 0) return false
            if (userInfo.status.equals("expired", ignoreCase = true)) return false
            if (userInfo.username.isBlank() || userInfo.password.isBlank()) return false
            return true
        }

    companion object {
        /**
         * Malformed text throws from the JSONObject constructor. A missing user_info or
         * server_info object comes back as null and becomes empty defaults in the fromJson
         * methods.
         */
        @Throws(JSONException::class)
        fun fromJsonString(text: String): XtreamAuthResponse {
            val o = JSONObject(text)
            return XtreamAuthResponse(
                userInfo = XtreamUserInfo.fromJson(o.optJSONObject("user_info")),
                serverInfo = XtreamServerInfo.fromJson(o.optJSONObject("server_info")),
                rawJson = text
            )
        }
    }
}
