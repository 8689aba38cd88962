/*
 * Reads loosely typed JSON fields as plain values, and splits server info into protocol, host and
 * port. Every JSON reader goes through optAnyAsString, which returns a trimmed string, or empty
 * when the key is missing or null. The number and boolean readers parse that string and fall back
 * to fixed values. normalizeEndpoint strips the scheme, then any path, then an inline port, in
 * that order.
 */
package com.tornetia.iptv.player.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Merges a single category_id with any category_ids array entries into one set, so duplicates
 * collapse and blank values are dropped.
 */
internal fun JSONObject.categoryIdSet(): Set<String> {
    val out = mutableSetOf<String>()
    optAnyAsString("category_id").takeIf { it.isNotBlank() }?.let { out += it }
    optJSONArray("category_ids")?.let { arr ->
        for (idx in 0 until arr.length()) {
            arr.opt(idx)?.toString()?.takeIf { it.isNotBlank() }?.let { out += it }
        }
    }
    return out
}

fun normalizeEndpoint(serverInfo: XtreamServerInfo): NormalizedEndpoint {
    var host = serverInfo.url.trim()
    var protocol = serverInfo.serverProtocol.trim().lowercase().ifBlank { "http" }
    var port = serverInfo.port.trim()
    val httpsPort = serverInfo.httpsPort.trim()

    // A scheme in the URL overrides serverProtocol only when it is http or https, but it is
    // stripped from the host either way.
    if (host.contains("://")) {
        val splitScheme = host.split("://", limit = 2)
        if (splitScheme.size == 2) {
            val maybeProtocol = splitScheme[0].trim().lowercase()
            if (maybeProtocol == "http" || maybeProtocol == "https") {
                protocol = maybeProtocol
            }
            host = splitScheme[1]
        }
    }

    if (host.contains("/")) {
        host = host.substringBefore("/")
    }

    // For example, "example.com:8080" gives host "example.com" and port "8080", replacing the
    // configured port.
    if (host.contains(":")) {
        val hostPort = host.split(":", limit = 2)
        host = hostPort[0]
        val fromHost = hostPort.getOrNull(1).orEmpty().trim()
        if (fromHost.isNotBlank()) {
            port = fromHost
        }
    }

    // A configured HTTPS port wins over the plain port when the protocol is https
    if (protocol == "https" && httpsPort.isNotBlank()) {
        port = httpsPort
    }
    if (port.isBlank()) {
        port = if (protocol == "https") "443" else "80"
    }

    return NormalizedEndpoint(
        protocol = protocol,
        host = host,
        port = port
    )
}

fun JSONObject.optStringSafe(name: String): String {
    if (!has(name) || isNull(name)) return ""
    return opt(name)?.toString()?.trim().orEmpty()
}

fun JSONObject.optAnyAsString(name: String): String {
    if (!has(name) || isNull(name)) return ""
    return opt(name)?.toString()?.trim().orEmpty()
}

fun JSONObject.optIntSafe(name: String): Int {
    return optAnyAsString(name).toIntOrNull() ?: 0
}

/**
 * Unrecognised non-empty values read as false rather than defaultValue, and only missing, null or
 * blank values use defaultValue.
 */
fun JSONObject.optBooleanLike(name: String, defaultValue: Boolean = false): Boolean {
    return when (optAnyAsString(name).lowercase()) {
        "true", "1", "yes", "y" -> true
        "false", "0", "no", "n" -> false
        "" -> defaultValue
        else -> false
    }
}

/**
 * Elements that are not JSON objects are skipped without error.
 */
inline fun JSONArray.forEachObject(block: (JSONObject) -> Unit) {
    for (idx in 0 until length()) {
        optJSONObject(idx)?.let(block)
    }
}
