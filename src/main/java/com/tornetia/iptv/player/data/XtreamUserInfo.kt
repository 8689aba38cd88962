/*
 * Holds the account fields from the user_info JSON object. Only auth is numeric; every other field
 * stays a string.
 */
package com.tornetia.iptv.player.data

import org.json.JSONObject

data class XtreamUserInfo(
    val username: String,
    val password: String,
    val auth: Int,
    val status: String,
    val message: String,
    val maxConnections: String,
    val expDate: String
) {
    companion object {
        fun fromJson(obj: JSONObject?): XtreamUserInfo {
            // A null object gives blank strings and auth 0. XtreamAuthResponse.isValid rejects
            // that result on the auth check alone.
            if (obj == null) return XtreamUserInfo("", "", 0, "", "", "", "")
            return XtreamUserInfo(
                username = obj.optStringSafe("username"),
                password = obj.optStringSafe("password"),
                auth = obj.optIntSafe("auth"),
                status = obj.optStringSafe("status"),
                message = obj.optStringSafe("message"),
                maxConnections = obj.optStringSafe("max_connections"),
                expDate = obj.optStringSafe("exp_date")
            )
        }
    }
}
