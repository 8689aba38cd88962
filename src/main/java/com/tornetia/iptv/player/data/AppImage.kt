/*
 * Reads the app's image settings from an optional JSON object. With no object, the image flag is
 * false and every path string is empty.
 */
package com.tornetia.iptv.player.data

import org.json.JSONObject

data class AppImage(
    val appImg: Boolean,
    val appLogo: String,
    val appMobileIcon: String,
    val backImage: String
) {
    companion object {
        fun fromJson(obj: JSONObject?): AppImage {
            if (obj == null) return AppImage(false, "", "", "")
            return AppImage(
                appImg = obj.optBooleanLike("app_img"),
                appLogo = obj.optStringSafe("app_logo"),
                appMobileIcon = obj.optStringSafe("app_mobile_icon"),
                backImage = obj.optStringSafe("back_image")
            )
        }
    }
}
