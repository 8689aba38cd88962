/*
 * Parses a whole configuration document from JSON text into one value. The DNS entries are
 * collected from an array, each other section goes to its own fromJson with a possibly null
 * object, and the original text is kept alongside the parsed fields.
 */
package com.tornetia.iptv.player.data

import org.json.JSONException
import org.json.JSONObject

data class AppConfig(
    val appMode: String,
    val appModeUniversal: String,
    val appDns: List<AppDns>,
    val endpoint: EndpointConfig,
    val appImage: AppImage,
    val appConf: AppConf,
    val background: AppBackground,
    val about: AppAbout,
    val apiKey: ApiKeyConfig,
    val version: AppVersion,
    val rawJson: String
) {
    companion object {
        /**
         * Throws when the text is not a valid JSON object. A missing section is not an error at
         * this level, because optJSONObject hands null to that section's parser.
         */
        @Throws(JSONException::class)
        fun fromJsonString(text: String): AppConfig {
            val obj = JSONObject(text)
            val dns = mutableListOf<AppDns>()
            // A missing or non-array "app_dns" leaves the list empty. Otherwise each element the
            // array yields is converted in order.
            obj.optJSONArray("app_dns")?.forEachObject { dns.add(AppDns.fromJson(it)) }
            // rawJson keeps the text exactly as received, not a re-serialization of obj.
            return AppConfig(
                appMode = obj.optStringSafe("app_mode"),
                appModeUniversal = obj.optStringSafe("app_mode_universal"),
                appDns = dns,
                endpoint = EndpointConfig.fromJson(obj.optJSONObject("endpoint")),
                appImage = AppImage.fromJson(obj.optJSONObject("app_image")),
                appConf = AppConf.fromJson(obj.optJSONObject("app_conf")),
                background = AppBackground.fromJson(obj.optJSONObject("background")),
                about = AppAbout.fromJson(obj.optJSONObject("about")),
                apiKey = ApiKeyConfig.fromJson(obj.optJSONObject("api_key")),
                version = AppVersion.fromJson(obj.optJSONObject("version")),
                rawJson = text
            )
        }
    }
}
