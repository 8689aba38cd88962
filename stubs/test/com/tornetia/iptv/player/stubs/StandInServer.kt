/*
 * Stand-in for the outside services the app talks to, on 127.0.0.1 (one in-process HTTP server):
 *  - the configuration backend (GET /config, GET /config?code=...; codes of "version_variants" give newer versions);
 *  - an Xtream-style IPTV panel: /player_api.php (login and the actions the app sends), the
 *    most-viewed endpoint /most_viewed, and the stream paths /live|movie|series/user/pass/id.ext;
 *  - TMDB's API (/tmdb/3/search|movie|tv...) and image host (/tmdb-img/t/p/...);
 *  - the remote log receiver (POST /log), which keeps what it received.
 * Every answer is computed from the request and the data in stubs/test/standin-data.json.
 */
package com.tornetia.iptv.player.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.tornetia.iptv.player.data.ServiceSettings
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.text.Normalizer
import java.util.Base64
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class StandInServer private constructor(private val server: HttpServer, dataText: String) {

    val baseUrl: String = "http://127.0.0.1:${server.address.port}"

    /** Bodies of the POSTs the remote log receiver got, oldest first. */
    val logPosts: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** "METHOD path?query" of every request served, oldest first. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** Paths answered 404 whatever they name (e.g. a stream source made to fail). */
    val failingPaths: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    private val data = JSONObject(dataText.replace("{base}", baseUrl))
    private val startedAtSec = System.currentTimeMillis() / 1000L

    /** Points every outside-service setting of the app at this server. */
    fun pointAppHere(): StandInServer {
        ServiceSettings.configUrl = "$baseUrl/config"
        ServiceSettings.tmdbApiBaseUrl = "$baseUrl/tmdb/3"
        ServiceSettings.tmdbImageBaseUrl = "$baseUrl/tmdb-img/t/p"
        ServiceSettings.tmdbApiKey = TMDB_API_KEY
        ServiceSettings.remoteLogEndpoint = "$baseUrl/log"
        return this
    }

    fun stop() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val query = parseQuery(exchange.requestURI.rawQuery)
        requests += "${exchange.requestMethod} $path${exchange.requestURI.rawQuery?.let { "?$it" }.orEmpty()}"
        val reply: Reply = runCatching {
            when {
                path in failingPaths -> Reply(404, "text/plain", ByteArray(0))
                path == "/config" -> config(query["code"])
                path == "/player_api.php" -> playerApi(query)
                path == "/most_viewed" -> mostViewed(query["limit"]?.toIntOrNull())
                path == "/log" && exchange.requestMethod == "POST" -> {
                    logPosts += exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                    json(JSONObject().put("ok", true))
                }
                path.startsWith("/tmdb/3/") -> tmdb(path.removePrefix("/tmdb/3/").split("/"), query)
                // Every image path answers the same PNG_1X1 bytes, unlike TMDB's image host, which
                // serves the image the path names.
                path.startsWith("/tmdb-img/") || path.startsWith("/img/") -> Reply(200, "image/png", PNG_1X1)
                else -> stream(path.trim('/').split("/"))
            }
        }.getOrElse { Reply(500, "text/plain", (it.message ?: "error").toByteArray()) }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    /** Without a code: the bootstrap config (no servers). With the valid code: the full config. */
    private fun config(code: String?): Reply {
        val full = JSONObject(data.getJSONObject("config").toString())
        return when (code) {
            null -> json(full.apply { remove("app_dns") })
            ACCESS_CODE -> json(full)
            else -> {
                // Extra codes of "version_variants" give the full config with their version fields.
                val variant = data.optJSONObject("version_variants")?.optJSONObject(code)
                    ?: return json(JSONObject().put("error", "Codigo invalido"), 403)
                val version = full.getJSONObject("version")
                variant.keys().forEach { version.put(it, variant.get(it)) }
                json(full)
            }
        }
    }

    private fun playerApi(query: Map<String, String>): Reply {
        val authorized = query["username"] == USERNAME && query["password"] == PASSWORD
        val action = query["action"] ?: return json(login(authorized))
        if (!authorized) return json(login(false), 401)
        val categoryId = query["category_id"]
        return when (action) {
            "get_live_categories" -> json(data.getJSONArray("live_categories"))
            "get_vod_categories" -> json(data.getJSONArray("vod_categories"))
            "get_series_categories" -> json(data.getJSONArray("series_categories"))
            "get_live_streams" -> json(inCategory("live_streams", categoryId))
            "get_vod_streams" -> json(inCategory("vod_streams", categoryId))
            "get_series" -> json(inCategory("series", categoryId) { it.remove("episodes") })
            "get_series_info" -> {
                val series = objects("series").firstOrNull { it.optString("series_id") == query["series_id"] }
                    ?: return json(JSONArray())
                json(JSONObject().put("info", JSONObject().put("name", series.optString("name")))
                    .put("episodes", series.getJSONObject("episodes")))
            }
            // The short EPG lists what has not ended yet, up to the limit; the table lists all.
            "get_short_epg" -> json(epg(query["stream_id"], upcomingOnly = true, limit = query["limit"]?.toIntOrNull() ?: 4))
            "get_simple_data_table" -> json(epg(query["stream_id"], upcomingOnly = false, limit = Int.MAX_VALUE))
            else -> json(JSONArray())
        }
    }

    private fun login(authorized: Boolean): JSONObject {
        if (!authorized) return JSONObject().put("user_info", JSONObject().put("auth", 0))
        return JSONObject()
            .put("user_info", JSONObject().put("username", USERNAME).put("password", PASSWORD).put("auth", 1)
                .put("status", "Active").put("message", "").put("max_connections", "1")
                .put("exp_date", (startedAtSec + 365L * 86_400L).toString()))
            .put("server_info", JSONObject().put("server_protocol", "http").put("url", "127.0.0.1")
                .put("port", server.address.port.toString()).put("https_port", ""))
    }

    private fun inCategory(key: String, categoryId: String?, shape: (JSONObject) -> Unit = {}): JSONArray {
        val out = JSONArray()
        objects(key).filter { item ->
            categoryId == null || item.optString("category_id") == categoryId ||
                (0 until (item.optJSONArray("category_ids")?.length() ?: 0)).any {
                    item.getJSONArray("category_ids").opt(it).toString() == categoryId
                }
        }.forEach { out.put(JSONObject(it.toString()).apply { remove("views"); shape(this) }) }
        return out
    }

    private fun epg(streamId: String?, upcomingOnly: Boolean, limit: Int): JSONObject {
        val now = System.currentTimeMillis() / 1000L
        val listings = JSONArray()
        val programs = data.getJSONObject("epg").optJSONArray(streamId.orEmpty()) ?: JSONArray()
        for (index in 0 until programs.length()) {
            val program = programs.getJSONObject(index)
            val start = startedAtSec + program.getLong("start") * 60L
            val stop = start + program.getLong("minutes") * 60L
            if (upcomingOnly && stop <= now) continue
            if (listings.length() >= limit) break
            listings.put(JSONObject()
                .put("epg_id", "$streamId-$index").put("channel_id", streamId)
                .put("title", base64(program.getString("title")))
                .put("description", base64(program.getString("description")))
                .put("start_timestamp", start.toString()).put("stop_timestamp", stop.toString())
                .put("now_playing", if (now in start until stop) 1 else 0))
        }
        return JSONObject().put("epg_listings", listings)
    }

    /** Channels with views, most viewed first. */
    private fun mostViewed(limit: Int?): Reply {
        val out = JSONArray()
        objects("live_streams").filter { it.optInt("views") > 0 }
            .sortedByDescending { it.optInt("views") }
            .take(limit ?: Int.MAX_VALUE)
            .forEach { out.put(JSONObject().put("stream_id", it.get("stream_id")).put("views", it.optInt("views"))) }
        return json(out)
    }

    private fun tmdb(parts: List<String>, query: Map<String, String>): Reply {
        if (query["api_key"] != TMDB_API_KEY) {
            return json(JSONObject().put("status_code", 7).put("status_message", "Invalid API key"), 401)
        }
        val type = if (parts[0] == "search") parts.getOrNull(1) else parts[0]
        val entries = data.getJSONObject("tmdb").optJSONArray(type) ?: return json(JSONObject(), 404)
        val titleKey = if (type == "movie") "title" else "name"
        val all = (0 until entries.length()).map { entries.getJSONObject(it) }
        if (parts[0] == "search") {
            // Every entry whose title or original title contains the query words matches.
            val words = normalize(query["query"].orEmpty()).split(" ").filter(String::isNotBlank)
            val results = JSONArray()
            all.filter { entry ->
                val titles = normalize(entry.optString(titleKey) + " " + entry.optString("original_$titleKey"))
                words.isNotEmpty() && words.all { titles.contains(it) }
            }.forEach { results.put(summary(it)) }
            // The search reply always reports a single page and has no total_results, which TMDB's
            // search replies do include.
            return json(JSONObject().put("page", 1).put("results", results).put("total_pages", 1))
        }
        val entry = all.firstOrNull { it.optInt("id") == parts.getOrNull(1)?.toIntOrNull() }
            ?: return json(JSONObject().put("status_code", 34), 404)
        if (parts.getOrNull(2) == "similar") {
            val ids = entry.optJSONArray("similar") ?: JSONArray()
            val page = query["page"]?.toIntOrNull() ?: 1
            val results = JSONArray()
            // Pages hold 3 ids each, and every result has only an id, where TMDB's similar list
            // gives 20 full entries per page. Worked example: with 7 ids, page 3 covers index 6
            // until min(7, 9), so it returns one id, and totalPages is (7 + 2) / 3 = 3.
            for (index in (page - 1) * SIMILAR_PAGE_SIZE until minOf(ids.length(), page * SIMILAR_PAGE_SIZE)) {
                results.put(JSONObject().put("id", ids.getInt(index)))
            }
            val totalPages = (ids.length() + SIMILAR_PAGE_SIZE - 1) / SIMILAR_PAGE_SIZE
            return json(JSONObject().put("page", page).put("results", results).put("total_pages", totalPages))
        }
        val details = JSONObject(entry.toString()).apply { remove("similar"); remove("videos") }
        if (query["append_to_response"]?.split(",")?.contains("videos") == true) {
            details.put("videos", JSONObject().put("results", entry.optJSONArray("videos") ?: JSONArray()))
        }
        return json(details)
    }

    private fun summary(entry: JSONObject): JSONObject =
        JSONObject(entry.toString()).apply { remove("similar"); remove("videos"); remove("genres") }

    /** /live|movie|series/<user>/<pass>/<id>.<ext>: a tiny media file for a known id. */
    private fun stream(parts: List<String>): Reply {
        if (parts.size != 4) return Reply(404, "text/plain", ByteArray(0))
        val (kind, user, pass, file) = parts
        if (user != USERNAME || pass != PASSWORD) return Reply(401, "text/plain", ByteArray(0))
        val id = file.substringBeforeLast(".")
        val extension = file.substringAfterLast(".", "").lowercase(Locale.ROOT)
        val known = when (kind) {
            "live" -> objects("live_streams").any { it.optString("stream_id") == id }
            "movie" -> objects("vod_streams").any { it.optString("stream_id") == id }
            "series" -> objects("series").any { series ->
                val seasons = series.getJSONObject("episodes")
                seasons.keys().asSequence().any { season ->
                    val episodes = seasons.getJSONArray(season)
                    (0 until episodes.length()).any { episodes.getJSONObject(it).optString("id") == id }
                }
            }
            else -> false
        }
        if (!known) return Reply(404, "text/plain", ByteArray(0))
        return when (extension) {
            "m3u8" -> Reply(200, "application/vnd.apple.mpegurl",
                "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\n$id.ts\n#EXT-X-ENDLIST\n".toByteArray())
            "ts" -> Reply(200, "video/mp2t", TS_NULL_PACKETS)
            else -> Reply(200, "video/mp4", MP4_FTYP)
        }
    }

    private fun objects(key: String): List<JSONObject> {
        val array = data.getJSONArray(key)
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    private fun json(value: Any, code: Int = 200) =
        Reply(code, "application/json; charset=utf-8", value.toString().toByteArray(Charsets.UTF_8))

    private class Reply(val code: Int, val type: String, val body: ByteArray)

    companion object {
        const val ACCESS_CODE = "REMOTO-2024"
        const val USERNAME = "demo"
        const val PASSWORD = "demo-pass"
        const val TMDB_API_KEY = "standin-tmdb-key"
        private const val SIMILAR_PAGE_SIZE = 3
        private const val DATA_FILE = "stubs/test/standin-data.json"

        /** Starts on a free port of 127.0.0.1, serving the data file (read from the project root). */
        fun start(): StandInServer {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val standIn = StandInServer(server, File(DATA_FILE).readText())
            server.createContext("/") { standIn.handle(it) }
            server.executor = Executors.newCachedThreadPool { runnable -> Thread(runnable).apply { isDaemon = true } }
            server.start()
            return standIn
        }

        private fun parseQuery(raw: String?): Map<String, String> =
            raw.orEmpty().split("&").filter { it.isNotBlank() }.associate { pair ->
                val name = URLDecoder.decode(pair.substringBefore("="), StandardCharsets.UTF_8)
                name to URLDecoder.decode(pair.substringAfter("=", ""), StandardCharsets.UTF_8)
            }

        private fun normalize(value: String): String =
            Normalizer.normalize(value.lowercase(Locale.ROOT), Normalizer.Form.NFD)
                .replace(Regex("\\p{M}+"), "").replace(Regex("[^\\p{L}\\p{N} ]+"), " ").trim()

        private fun base64(text: String): String = Base64.getEncoder().encodeToString(text.toByteArray(Charsets.UTF_8))

        private val PNG_1X1: ByteArray = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="
        )

        // Ten MPEG-TS null packets (sync byte 0x47, PID 0x1FFF).
        private val TS_NULL_PACKETS: ByteArray = ByteArray(188 * 10) { index ->
            when (index % 188) { 0 -> 0x47; 1 -> 0x1F; 2 -> 0xFF.toByte().toInt(); 3 -> 0x10; else -> 0xFF.toByte().toInt() }.toByte()
        }

        // A bare "ftyp" box.
        private val MP4_FTYP: ByteArray = byteArrayOf(
            0, 0, 0, 20, 'f'.code.toByte(), 't'.code.toByte(), 'y'.code.toByte(), 'p'.code.toByte(),
            'i'.code.toByte(), 's'.code.toByte(), 'o'.code.toByte(), 'm'.code.toByte(), 0, 0, 2, 0,
            'i'.code.toByte(), 's'.code.toByte(), 'o'.code.toByte(), 'm'.code.toByte(),
        )
    }
}
