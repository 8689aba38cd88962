/*
 * Holds one named server entry, read from the "dns_title" and "url" keys.
 */
package com.tornetia.iptv.player.data

import org.json.JSONObject

data class AppDns(val title: String, val url: String) {
    companion object { fun fromJson(obj: JSONObject): AppDns = AppDns(obj.optStringSafe("dns_title"), obj.optStringSafe("url")) }
}
