package com.tornetia.iptv.player.data

import android.net.Uri
import android.util.Base64
import com.tornetia.iptv.player.ui.buildAlternateLivePlaybackUrl
import com.tornetia.iptv.player.ui.prioritizeLivePlaybackCandidates
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The one source of the app's data: the configuration backend, the Xtream server from the config,
 * TMDB metadata, and everything stored in [AppPreferences].
 */
class RemotoRepository(private val prefs: AppPreferences) {

    private val http = HttpClient()

    // Built on first use, with the key set in ServiceSettings at that time.
    private val tmdb by lazy { TmdbRepository(ServiceSettings.tmdbApiKey, http) }

    // The last config loaded; it gives the user agent and the live stream format.
    @Volatile private var currentConfig: AppConfig? = null

    /**
     * Without a stored code, asks the backend for the bootstrap config (throws when it cannot be
     * had). With a code, refreshes its config from the backend, keeping the stored one when the
     * backend cannot be reached; a refused code is forgotten. A stored valid session gives Ready.
     */
    suspend fun bootstrap(): BootstrapState = withContext(Dispatchers.IO) {
        val code = prefs.accessCode.trim()
        if (code.isBlank()) return@withContext BootstrapState.NeedCode(fetchBootstrapConfig())
        val response = safeGet(configRequestUrl(code))
        if (response != null && response.code in 400..499) {
            prefs.accessCode = ""
            prefs.cdataJson = ""
            return@withContext BootstrapState.NeedCode(fetchBootstrapConfig())
        }
        val config = response?.takeIf { it.isOk }?.body?.let(::parseConfig)
            ?.also { prefs.cdataJson = it.rawJson }
            ?: parseConfig(prefs.cdataJson)
            ?: throw IOException("No se pudo cargar la configuracion")
        useConfig(config)
        val auth = runCatching { XtreamAuthResponse.fromJsonString(prefs.userInfoJson) }.getOrNull()
        if (auth == null || !auth.isValid) return@withContext BootstrapState.NeedLogin(config)
        BootstrapState.Ready(config, auth, prepareData(config, auth))
    }

    /** The config for [code], stored with the code; null when the backend refuses it. */
    suspend fun applyAccessCode(
        @Suppress("UNUSED_PARAMETER") bootstrapConfig: AppConfig,
        code: String,
    ): AppConfig? {
        val body = safeGet(configRequestUrl(code))?.takeIf { it.isOk }?.body ?: return null
        val config = parseConfig(body) ?: return null
        prefs.accessCode = code
        prefs.cdataJson = config.rawJson
        useConfig(config)
        return config
    }

    /** Tries each of the config's servers in order; the first valid answer is stored as the session. */
    suspend fun login(config: AppConfig, username: String, password: String): XtreamAuthResponse? {
        for (dns in config.appDns) {
            if (dns.url.isBlank()) continue
            val endpoint = normalizeEndpoint(XtreamServerInfo("", dns.url, "", ""))
            val body = safeGet(endpoint.playerApiUrl(username, password))?.takeIf { it.isOk }?.body ?: continue
            val auth = runCatching { XtreamAuthResponse.fromJsonString(body) }.getOrNull() ?: continue
            if (!auth.isValid) continue
            prefs.userInfoJson = auth.rawJson
            return auth
        }
        return null
    }

    /** Loads categories, live channels and the most-viewed channels; a failed part is empty. */
    suspend fun prepareData(config: AppConfig, auth: XtreamAuthResponse): PreparedData = coroutineScope {
        val liveCategories = async { fetchArray(auth, "get_live_categories", CategoryFromJson) }
        val movieCategories = async { fetchArray(auth, "get_vod_categories", CategoryFromJson) }
        val tvShowCategories = async { fetchArray(auth, "get_series_categories", CategoryFromJson) }
        val liveChannels = fetchArray(auth, "get_live_streams", LiveChannelFromJson)
            .sortedWith(ChannelNumComparator())
        val mostViewed = fetchMostViewed(config, liveChannels)
        // "MostViewed" and "All" head the live categories, so both can be chosen again.
        val syntheticLive = buildList {
            if (mostViewed.isNotEmpty()) add(Category("MostViewed", "Mas vistos"))
            add(Category("All", "Todos"))
        }
        PreparedData(
            liveCategories = syntheticLive + liveCategories.await(),
            movieCategories = movieCategories.await(),
            tvShowCategories = tvShowCategories.await(),
            liveChannels = liveChannels,
            mostViewedChannels = mostViewed,
            defaultPreviewChannel = mostViewed.firstOrNull() ?: liveChannels.firstOrNull(),
        )
    }

    fun logout() {
        prefs.clearSession()
    }

    fun loadLivePlaybackSettings(): LivePlaybackSettings = prefs.loadLivePlaybackSettings()

    fun saveLivePlaybackSettings(settings: LivePlaybackSettings) = prefs.saveLivePlaybackSettings(settings)

    fun hasParentalPin(): Boolean = prefs.hasParentalPin()

    fun saveParentalPin(pin: String) = prefs.saveParentalPin(pin)

    fun verifyParentalPin(pin: String): Boolean = prefs.verifyParentalPin(pin)

    fun getParentalBlockedLiveCategoryIds(): Set<String> = prefs.parentalBlockedLiveCategoryIds

    fun getParentalBlockedMovieCategoryIds(): Set<String> = prefs.parentalBlockedMovieCategoryIds

    fun getParentalBlockedSeriesCategoryIds(): Set<String> = prefs.parentalBlockedSeriesCategoryIds

    fun saveParentalBlockedLiveCategoryIds(ids: Set<String>) = prefs.saveParentalBlockedLiveCategoryIds(ids)

    fun saveParentalBlockedMovieCategoryIds(ids: Set<String>) = prefs.saveParentalBlockedMovieCategoryIds(ids)

    fun saveParentalBlockedSeriesCategoryIds(ids: Set<String>) = prefs.saveParentalBlockedSeriesCategoryIds(ids)

    fun isParentalDefaultsSeeded(): Boolean = prefs.isParentalDefaultsSeeded()

    fun markParentalDefaultsSeeded() = prefs.markParentalDefaultsSeeded()

    fun loadMoviePlaybackPositionMs(streamId: String): Long = prefs.loadMoviePlaybackPositionMs(streamId)

    fun saveMoviePlaybackPositionMs(streamId: String, positionMs: Long, durationMs: Long, completed: Boolean) =
        prefs.saveMoviePlaybackPositionMs(streamId, positionMs, durationMs, completed)

    fun loadSeriesEpisodePlaybackPositionMs(seriesId: String, episodeId: String): Long =
        prefs.loadSeriesEpisodePlaybackPositionMs(seriesId, episodeId)

    fun saveSeriesEpisodePlaybackPositionMs(
        seriesId: String,
        episodeId: String,
        positionMs: Long,
        durationMs: Long,
        completed: Boolean,
    ) = prefs.saveSeriesEpisodePlaybackPositionMs(seriesId, episodeId, positionMs, durationMs, completed)

    fun clearSeriesEpisodePlaybackPosition(seriesId: String, episodeId: String) =
        prefs.clearSeriesEpisodePlaybackPosition(seriesId, episodeId)

    fun loadLastSeriesEpisodeId(seriesId: String): String = prefs.loadLastSeriesEpisodeId(seriesId)

    fun saveLastSeriesEpisodeId(seriesId: String, episodeId: String) =
        prefs.saveLastSeriesEpisodeId(seriesId, episodeId)

    fun saveLastLiveStreamId(streamId: String) {
        prefs.lastLiveStreamId = streamId
    }

    fun loadLastLiveStreamId(): String = prefs.lastLiveStreamId

    /**
     * "All" gives every channel, "MostViewed" the most-viewed ones and "Fav" none (no favourites
     * are kept), in any letter case; any other id gives the channels of that category.
     */
    fun filterChannelsByCategory(data: PreparedData, categoryId: String): List<LiveChannel> = when {
        categoryId.equals("all", ignoreCase = true) -> data.liveChannels
        categoryId.equals("mostviewed", ignoreCase = true) -> data.mostViewedChannels
        categoryId.equals("fav", ignoreCase = true) -> emptyList()
        else -> data.liveChannels.filter { it.categoryId == categoryId }
    }

    /**
     * The server URL in the channel's container (else the config's stream format), its .ts/.m3u8
     * twin and an http(s) direct source, ordered by the stored stream format preference.
     */
    fun buildLivePlaybackCandidates(auth: XtreamAuthResponse, channel: LiveChannel): List<String> {
        val candidates = mutableListOf<String>()
        if (channel.streamId.isNotBlank()) {
            val extension = channel.containerExtension.ifBlank { currentConfig?.appConf?.streamFormat ?: "ts" }
            val primary = streamUrl(auth, "live", channel.streamId, extension)
            candidates += primary
            buildAlternateLivePlaybackUrl(primary)?.let { candidates += it }
        }
        val direct = channel.directSource.trim()
        if (direct.startsWith("http://", ignoreCase = true) || direct.startsWith("https://", ignoreCase = true)) {
            candidates += direct
        }
        return prioritizeLivePlaybackCandidates(candidates, prefs.liveStreamFormatPreference, false, false)
    }

    fun buildMoviePlaybackUrl(auth: XtreamAuthResponse, movie: VodItem): String =
        streamUrl(auth, "movie", movie.streamId, movie.extension)

    fun buildSeriesEpisodePlaybackUrl(auth: XtreamAuthResponse, episode: SeriesEpisode): String =
        streamUrl(auth, "series", episode.episodeId, episode.containerExtension.ifBlank { "mp4" })

    /** TMDB metadata keyed by streamId. */
    suspend fun fetchMovieMetadata(items: List<VodItem>): Map<String, TmdbMedia> = tmdb.enrichMovies(items)

    /** TMDB metadata keyed by seriesId. */
    suspend fun fetchSeriesMetadata(items: List<SeriesItem>): Map<String, TmdbMedia> = tmdb.enrichSeries(items)

    suspend fun fetchSimilarMovieTmdbIds(tmdbId: Int, maxResults: Int): List<Int> =
        tmdb.fetchSimilarMovieIds(tmdbId, maxResults)

    suspend fun fetchSimilarSeriesTmdbIds(tmdbId: Int, maxResults: Int): List<Int> =
        tmdb.fetchSimilarSeriesIds(tmdbId, maxResults)

    /** Runs off the main thread; a failed request gives null, a non-2xx answer is returned. */
    internal suspend fun safeGet(url: String): HttpResponse? = withContext(Dispatchers.IO) {
        runCatching {
            http.get(url, headers = mapOf("User-Agent" to currentConfig?.appConf?.userAgent.orEmpty()))
        }.getOrNull()
    }

    /** player_api.php with the session's credentials and the action, plus an encoded category. */
    internal fun buildPlayerApiActionUrl(
        auth: XtreamAuthResponse,
        action: String,
        categoryId: String? = null,
    ): String {
        val base = normalizeEndpoint(auth.serverInfo).playerApiUrl(auth.userInfo.username, auth.userInfo.password)
        val category = categoryId?.let { "&category_id=" + URLEncoder.encode(it, StandardCharsets.UTF_8.toString()) }
        return "$base&action=$action${category.orEmpty()}"
    }

    /** The objects of a top-level JSON array, in order; anything else gives an empty list. */
    internal suspend fun <T> parseArray(body: String, mapper: (JSONObject) -> T): List<T> =
        withContext(Dispatchers.Default) {
            val array = runCatching { JSONArray(body) }.getOrNull() ?: return@withContext emptyList()
            val out = mutableListOf<T>()
            array.forEachObject { out += mapper(it) }
            out
        }

    /**
     * Reads "epg_listings" (base64 title and description, times in seconds), ordered by start
     * time, then title.
     */
    internal fun parseEpgPrograms(body: String, streamId: String): List<EpgProgram> {
        val listings = runCatching { JSONObject(body) }.getOrNull()?.optJSONArray("epg_listings")
            ?: return emptyList()
        val out = mutableListOf<EpgProgram>()
        listings.forEachObject { item ->
            out += EpgProgram(
                channelId = item.optStringSafe("channel_id").ifBlank { streamId },
                title = decodeEpgText(item.optStringSafe("title")),
                description = decodeEpgText(item.optStringSafe("description")),
                startTimeMs = (item.optAnyAsString("start_timestamp").toLongOrNull() ?: 0L) * 1000L,
                endTimeMs = (item.optAnyAsString("stop_timestamp").toLongOrNull() ?: 0L) * 1000L,
                nowPlaying = item.optBooleanLike("now_playing"),
            )
        }
        return out.sortedWith(EpgTitleThenComparator(EpgStartTimeComparator()))
    }

    /**
     * The "episodes" object of get_series_info maps a season to its episodes; the order is season,
     * then episode, then title.
     */
    internal fun parseSeriesEpisodes(seriesId: String, episodesRoot: JSONObject): List<SeriesEpisode> {
        val out = mutableListOf<SeriesEpisode>()
        for (seasonKey in episodesRoot.keys()) {
            val episodes = episodesRoot.optJSONArray(seasonKey) ?: continue
            episodes.forEachObject { item ->
                out += SeriesEpisode(
                    seriesId = seriesId,
                    episodeId = item.optAnyAsString("id"),
                    title = item.optStringSafe("title"),
                    seasonNumber = item.optAnyAsString("season").toIntOrNull() ?: seasonKey.trim().toIntOrNull() ?: 0,
                    episodeNumber = item.optIntSafe("episode_num"),
                    containerExtension = item.optStringSafe("container_extension"),
                    plot = item.optJSONObject("info")?.optStringSafe("plot").orEmpty(),
                )
            }
        }
        return out.sortedWith(SeriesEpisodeTitleThenComparator(EpisodeNumberThenComparator(SeasonNumberComparator())))
    }

    private fun configRequestUrl(code: String?): String {
        val base = ServiceSettings.configUrl.trim()
        if (code == null) return base
        return base + (if (base.contains("?")) "&" else "?") +
            "code=" + URLEncoder.encode(code, StandardCharsets.UTF_8.toString())
    }

    private suspend fun fetchBootstrapConfig(): AppConfig {
        val body = safeGet(configRequestUrl(null))?.takeIf { it.isOk }?.body
        return body?.let(::parseConfig)?.also(::useConfig)
            ?: throw IOException("No se pudo cargar la configuracion")
    }

    private fun parseConfig(text: String): AppConfig? =
        text.takeIf { it.isNotBlank() }?.let { runCatching { AppConfig.fromJsonString(it) }.getOrNull() }

    private fun useConfig(config: AppConfig) {
        currentConfig = config
        LivePlaybackFlags.fireRecovery = config.appConf.fireRecovery
        LivePlaybackFlags.engineMemory = config.appConf.engineMemory
        LivePlaybackFlags.vlcReload = config.appConf.vlcReload
    }

    private suspend fun <T> fetchArray(auth: XtreamAuthResponse, action: String, mapper: (JSONObject) -> T): List<T> {
        val body = safeGet(buildPlayerApiActionUrl(auth, action))?.takeIf { it.isOk }?.body ?: return emptyList()
        return parseArray(body, mapper)
    }

    /** The endpoint answers a JSON array of objects with "stream_id", most viewed first. */
    private suspend fun fetchMostViewed(config: AppConfig, liveChannels: List<LiveChannel>): List<LiveChannel> {
        val url = config.endpoint.mostViewedEndpoint.trim()
        if (url.isBlank()) return emptyList()
        val body = safeGet(url)?.takeIf { it.isOk }?.body ?: return emptyList()
        val byId = liveChannels.associateBy { it.streamId }
        return parseArray(body) { it.optAnyAsString("stream_id") }.distinct().mapNotNull { byId[it] }
    }

    private fun streamUrl(auth: XtreamAuthResponse, kind: String, id: String, extension: String): String {
        val base = normalizeEndpoint(auth.serverInfo).mediaBaseUrl()
        val user = Uri.encode(auth.userInfo.username)
        val pass = Uri.encode(auth.userInfo.password)
        return "$base/$kind/$user/$pass/${Uri.encode(id)}.$extension"
    }

    private fun decodeEpgText(value: String): String =
        runCatching { String(Base64.decode(value, Base64.DEFAULT), Charsets.UTF_8) }.getOrDefault(value)
}
