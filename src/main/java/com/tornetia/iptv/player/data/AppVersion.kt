/*
 * Parses the app's version record from a JSON object into an immutable value, or returns a
 * disabled, empty record when no object is given.
 */
package com.tornetia.iptv.player.data

import org.json.JSONObject

data class AppVersion(
    val versionCheck: Boolean,
    val versionCode: Int,
    val versionName: String,
    val versionDownloadUrl: String,
    val versionDownloadUrlApk: String,
    val versionForceUpdate: Boolean,
    val versionUpdateMsg: String
) {
    companion object {
        fun fromJson(obj: JSONObject?): AppVersion {
            // A null object yields versionCheck false, versionCode 0 and blank strings, so callers
            // never receive null.
            if (obj == null) return AppVersion(false, 0, "", "", "", false, "")
            return AppVersion(
                obj.optBooleanLike("version_check"),
                obj.optIntSafe("version_code"),
                obj.optStringSafe("version_name"),
                obj.optStringSafe("version_download_url"),
                obj.optStringSafe("version_download_url_apk"),
                obj.optBooleanLike("version_force_update"),
                obj.optStringSafe("version_update_msg")
            )
        }
    }
}
