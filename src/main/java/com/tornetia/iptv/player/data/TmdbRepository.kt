/*
 * Matches IPTV movie and series titles to TMDB entries and looks up TMDB's similar titles.
 * Enrichment runs findMedia for each item: it cleans and normalizes the title, checks the
 * instance-wide cache, picks the best-scoring search hit, fetches that hit's details with videos
 * and turns the JSON into a TmdbMedia through buildMedia. The cache lives as long as the
 * repository, so repeated enrichment of the same titles costs no further requests. Every HTTP call
 * goes through safeJson, which turns any failure into null, and a blank apiKey makes every public
 * call return an empty result without network access.
 */
package com.tornetia.iptv.player.data

import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.text.Normalizer
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * httpClient supplies responses with isOk and body; each request here uses a 15-second timeout.
 */
class TmdbRepository(private val apiKey: String, private val httpClient: HttpClient) {
    // Keyed by "<type>:<normalized title>"; a null value remembers a title with no match.
    private val cache = mutableMapOf<String, TmdbMedia?>()

    /**
     * Only the first 60 items are looked up, one after another, so later items never appear in the
     * result; an uncached title costs a search request plus a details request.
     */
    suspend fun enrichMovies(items: List<VodItem>): Map<String, TmdbMedia> = withContext(Dispatchers.IO) { enrichInternalMovie(items.take(60)) }
    suspend fun enrichSeries(items: List<SeriesItem>): Map<String, TmdbMedia> = withContext(Dispatchers.IO) { enrichInternalSeries(items.take(60)) }
    /**
     * Returns up to limit TMDB ids similar to tmdbId, from at most three result pages.
     */
    suspend fun fetchSimilarMovieIds(tmdbId: Int, limit: Int = 24): List<Int> = withContext(Dispatchers.IO) { fetchSimilarIds(TmdbMediaType.Movie, tmdbId, limit) }
    suspend fun fetchSimilarSeriesIds(tmdbId: Int, limit: Int = 24): List<Int> = withContext(Dispatchers.IO) { fetchSimilarIds(TmdbMediaType.Tv, tmdbId, limit) }

    private suspend fun enrichInternalMovie(items: List<VodItem>): Map<String, TmdbMedia> {
        // A blank key returns an empty map before any request is made.
        val out = mutableMapOf<String, TmdbMedia>(); if (apiKey.isBlank()) return out
        // Items with no match are left out of the map, and an item whose streamId repeats
        // overwrites the earlier entry.
        for (item in items) findMedia(TmdbMediaType.Movie, item.name)?.let { out[item.streamId] = it }
        return out
    }

    private suspend fun enrichInternalSeries(items: List<SeriesItem>): Map<String, TmdbMedia> {
        val out = mutableMapOf<String, TmdbMedia>(); if (apiKey.isBlank()) return out
        for (item in items) findMedia(TmdbMediaType.Tv, item.name)?.let { out[item.seriesId] = it }
        return out
    }

    private suspend fun findMedia(type: TmdbMediaType, rawTitle: String): TmdbMedia? {
        val cleaned = cleanupTitle(rawTitle); if (cleaned.isBlank()) return null
        // For example, a movie named "[ES] Pokémon (2019) 1080p" cleans to "Pokémon" and gets the
        // key "Movie:pokemon", so differently tagged streams of one title share a cache entry.
        val key = "${type.name}:${normalize(cleaned)}"
        // containsKey is needed because a cached null, meaning a known miss, must be told apart
        // from an absent key.
        if (cache.containsKey(key)) return cache[key]
        // A search with no match is cached as null, so the same title is not searched again; a
        // failed search request is not cached, so a later call tries it again. A details failure
        // instead falls back to the search hit, which carries no genres or videos, and that result
        // is cached too.
        val best = runCatching { searchTopResult(type, cleaned) }.getOrElse { return null } ?: run { cache[key] = null; return null }
        val details = fetchDetails(type, best.id)
        return buildMedia(type, details ?: best.raw).also { cache[key] = it }
    }

    private suspend fun searchTopResult(type: TmdbMediaType, title: String): SearchResult? {
        val encoded = URLEncoder.encode(title, StandardCharsets.UTF_8.toString())
        val typePath = when (type) { TmdbMediaType.Movie -> "movie"; TmdbMediaType.Tv -> "tv" }
        // The search is in the es-MX language, requests only the first page and excludes adult
        // titles.
        val url = "${ServiceSettings.tmdbApiBaseUrl}/search/$typePath?api_key=$apiKey&language=es-MX&query=$encoded&page=1&include_adult=false"
        val root = safeJson(url) ?: throw IOException("TMDB search failed: $typePath")
        // A missing or empty results array returns null, which findMedia caches as a title with no
        // match.
        val arr = root.optJSONArray("results") ?: return null; if (arr.length() == 0) return null
        val normalizedQuery = normalize(title); var best: SearchResult? = null; var bestScore = Int.MIN_VALUE
        // Only the first six results are scored, and with strict ">" a tie keeps the earlier one.
        for (index in 0 until min(arr.length(), 6)) {
            val item = arr.optJSONObject(index) ?: continue
            val id = item.optInt("id", -1); if (id <= 0) continue
            val candidateTitle = if (type == TmdbMediaType.Movie) item.optStringSafe("title") else item.optStringSafe("name")
            // For example, the query "matrix" against the candidate "matrix" with a poster, a
            // backdrop and a rating of 8.7 scores 100+35+20+14+10+8+6 = 193. Against "matrix
            // reloaded" with only a poster it scores 35+14+10 = 59.
            val score = titleScore(normalizedQuery, normalize(candidateTitle), item)
            if (score > bestScore) { bestScore = score; best = SearchResult(id, item) }
        }
        return best
    }

    private suspend fun fetchDetails(type: TmdbMediaType, id: Int): JSONObject? {
        val typePath = when (type) { TmdbMediaType.Movie -> "movie"; TmdbMediaType.Tv -> "tv" }
        // append_to_response=videos adds the "videos" object that extractTrailers reads.
        return safeJson("${ServiceSettings.tmdbApiBaseUrl}/$typePath/$id?api_key=$apiKey&language=es-MX&append_to_response=videos")
    }

    private suspend fun fetchSimilarIds(type: TmdbMediaType, tmdbId: Int, limit: Int): List<Int> {
        // A blank key, an invalid id or a non-positive limit returns an empty list without any
        // request.
        if (apiKey.isBlank() || tmdbId <= 0 || limit <= 0) return emptyList()
        val typePath = when (type) { TmdbMediaType.Movie -> "movie"; TmdbMediaType.Tv -> "tv" }
        val results = mutableListOf<Int>(); val seen = linkedSetOf<Int>(); var page = 1; var totalPages = 1
        // The loop stops after page 3, after the last page TMDB reports, or once limit ids are
        // collected, whichever comes first.
        while (page <= totalPages && page <= 3 && results.size < limit) {
            val root = safeJson("${ServiceSettings.tmdbApiBaseUrl}/$typePath/$tmdbId/similar?api_key=$apiKey&language=es-MX&page=$page") ?: break
            val arr = root.optJSONArray("results") ?: break; if (arr.length() == 0) break
            // A response without total_pages keeps the previous value, and the result is never
            // allowed below 1.
            totalPages = root.optInt("total_pages", totalPages).coerceAtLeast(1)
            for (index in 0 until arr.length()) {
                val item = arr.optJSONObject(index) ?: continue
                // The source title itself and ids already seen on earlier pages are skipped, so
                // the output keeps first-seen order without duplicates.
                val id = item.optInt("id", -1); if (id <= 0 || id == tmdbId || !seen.add(id)) continue
                // This break only leaves the inner loop; the while condition then ends the paging.
                results.add(id); if (results.size >= limit) break
            }
            page++
        }
        return results.take(limit)
    }

    private fun buildMedia(type: TmdbMediaType, obj: JSONObject): TmdbMedia {
        val localTitle = if (type == TmdbMediaType.Movie) obj.optStringSafe("title") else obj.optStringSafe("name")
        val originalTitle = if (type == TmdbMediaType.Movie) obj.optStringSafe("original_title") else obj.optStringSafe("original_name")
        // When the original title is blank, the local title is used in its place.
        val originalOrLocalTitle = if (originalTitle.isBlank()) localTitle else originalTitle
        // The aliases keep first-appearance order, with trimmed values and blank entries dropped;
        // keys that don't apply to the type are usually absent and yield blanks.
        val aliases = linkedSetOf(localTitle, originalOrLocalTitle, obj.optStringSafe("title"), obj.optStringSafe("name"), obj.optStringSafe("original_title"), obj.optStringSafe("original_name")).map { it.trim() }.filter { it.isNotBlank() }.distinct()
        val overview = obj.optStringSafe("overview"); val rating = obj.optDouble("vote_average", 0.0)
        // The year is the first four characters of the date, or empty when the date is missing.
        val year = if (type == TmdbMediaType.Movie) obj.optStringSafe("release_date").take(4) else obj.optStringSafe("first_air_date").take(4)
        val posterPath = obj.optStringSafe("poster_path"); val backdropPath = obj.optStringSafe("backdrop_path")
        // Posters use the w500 size and backdrops the w1280 size; a missing path gives an empty
        // string, not a URL.
        val poster = if (posterPath.isBlank()) "" else "${ServiceSettings.tmdbImageBaseUrl}/w500$posterPath"
        val backdrop = if (backdropPath.isBlank()) "" else "${ServiceSettings.tmdbImageBaseUrl}/w1280$backdropPath"
        // Genres come only from a details response; the search-hit fallback has none, so the list
        // stays empty.
        val genres = mutableListOf<String>(); obj.optJSONArray("genres")?.forEachObject { genre -> val name = genre.optStringSafe("name"); if (name.isNotBlank()) genres.add(name) }
        val trailers = extractTrailers(obj.optJSONObject("videos"))
        // The id is -1 when the object lacks one.
        return TmdbMedia(obj.optInt("id", -1), type, localTitle, originalOrLocalTitle, aliases, overview, rating, year, poster, backdrop, genres, trailers)
    }

    private fun extractTrailers(videos: JSONObject?): List<TmdbTrailer> {
        // With no videos object or results array, for example on the search-hit fallback, there
        // are no trailers.
        if (videos == null) return emptyList(); val arr = videos.optJSONArray("results") ?: return emptyList()
        val out = mutableListOf<TmdbTrailer>()
        for (index in 0 until arr.length()) {
            val item = arr.optJSONObject(index) ?: continue
            // Only YouTube entries with a non-blank key are kept, with the site compared
            // case-insensitively.
            val site = item.optStringSafe("site"); val key = item.optStringSafe("key"); if (!site.equals("youtube", true) || key.isBlank()) continue
            // A blank video name is shown as "Trailer"; at most eight trailers survive the sort
            // below.
            out.add(TmdbTrailer(key, item.optStringSafe("name").ifBlank { "Trailer" }, site, item.optStringSafe("type"), item.optBoolean("official", false), item.optStringSafe("published_at")))
        }
        // Trailers first, then official ones, then newest.
        return out.sortedWith(compareByDescending<TmdbTrailer> { it.type.equals("trailer", true) }.thenByDescending { it.official }.thenByDescending { it.publishedAt }).take(8)
    }

    /**
     * A thrown call, a non-OK response, a blank body or invalid JSON all yield null. The search
     * treats null as a failed request; the other callers treat it as "no data".
     */
    private suspend fun safeJson(url: String): JSONObject? = runCatching { httpClient.get(url, 15_000L) }.getOrNull()?.takeIf { it.isOk && it.body.isNotBlank() }?.let { response -> runCatching { JSONObject(response.body) }.getOrNull() }
    // Heuristic match score: title similarity plus small bonuses for artwork and high rating.
    private fun titleScore(query: String, candidate: String, item: JSONObject): Int { var score = 0; if (candidate == query) score += 100; if (candidate.startsWith(query)) score += 35; if (query.startsWith(candidate)) score += 20; if (candidate.contains(query) || query.contains(candidate)) score += 14; if (item.optStringSafe("poster_path").isNotBlank()) score += 10; if (item.optStringSafe("backdrop_path").isNotBlank()) score += 8; if (item.optDouble("vote_average", 0.0) > 7.0) score += 6; return score }
    // Strips bracketed/parenthesized tags and quality markers from a stream title.
    private fun cleanupTitle(value: String): String = value.replace(Regex("\\[[^\\]]*\\]"), " ").replace(Regex("\\([^)]*\\)"), " ").replace(Regex("\\b(1080p|720p|480p|4k|uhd|hd|fhd|x264|x265|h264|hevc)\\b", RegexOption.IGNORE_CASE), " ").replace(Regex("\\s+"), " ").trim()
    /**
     * NFD splits accents into marks that are then removed, so "Pokémon" becomes "pokemon". Letters
     * and digits of any script stay, so "Матрица" stays "матрица"; any other character becomes a
     * space.
     */
    private fun normalize(value: String): String { if (value.isBlank()) return ""; return Normalizer.normalize(value.lowercase(Locale.ROOT), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").replace(Regex("[^\\p{L}\\p{N} ]+"), " ").replace(Regex("\\s+"), " ").trim() }
    /**
     * The raw hit is kept so findMedia can build media from it when the details request fails.
     */
    private data class SearchResult(val id: Int, val raw: JSONObject)
}
