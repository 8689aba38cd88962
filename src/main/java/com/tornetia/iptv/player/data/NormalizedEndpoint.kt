/*
 * Builds server URLs from a protocol, host and port: a media base URL, and a player_api.php URL
 * that carries the credentials as encoded query parameters.
 */
package com.tornetia.iptv.player.data

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

data class NormalizedEndpoint(
    val protocol: String,
    val host: String,
    val port: String,
) {
    fun mediaBaseUrl(): String = "$protocol://$host${if (isDefaultPort()) "" else ":$port"}"

    fun playerApiUrl(username: String, password: String): String {
        // Form-style encoding turns spaces into "+", and reserved characters such as & or = become
        // percent escapes.
        val encodedUsername = URLEncoder.encode(username, StandardCharsets.UTF_8.toString())
        val encodedPassword = URLEncoder.encode(password, StandardCharsets.UTF_8.toString())
        return "${mediaBaseUrl()}/player_api.php?username=$encodedUsername&password=$encodedPassword"
    }

    private fun isDefaultPort(): Boolean =
        (protocol == "http" && port == "80") || (protocol == "https" && port == "443")
}
