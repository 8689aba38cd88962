/*
 * Stores app settings and state in one private SharedPreferences file. It covers live playback
 * choices, session strings, resume positions per movie and episode, the last episode per series,
 * and parental controls. Enum settings are saved by name and read back through each enum's
 * fromStorage. Resume and last-episode entries use keys built by playbackProgressKey under fixed
 * prefixes, which lets clearSession find and remove them by prefix. The parental PIN is kept only
 * as a salted SHA-256 hash plus its salt, so saveParentalPin must run before verifyParentalPin can
 * return true.
 */
package com.tornetia.iptv.player.data

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

class AppPreferences(context: Context) {

    /**
     * Only clearEngineHints uses this, passing it to LiveEngineHintStore.
     */
    private val appContext = context.applicationContext
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var liveStreamFormatPreference: LiveStreamFormatPreference
        get() = LiveStreamFormatPreference.fromStorage(
            prefs.getString(KEY_LIVE_STREAM_FORMAT, null),
        )
        set(value) {
            prefs.edit().putString(KEY_LIVE_STREAM_FORMAT, value.name).apply()
        }

    var livePlayerEnginePreference: LivePlayerEnginePreference
        get() = LivePlayerEnginePreference.fromStorage(
            prefs.getString(KEY_LIVE_PLAYER_ENGINE, null),
        )
        set(value) {
            prefs.edit().putString(KEY_LIVE_PLAYER_ENGINE, value.name).apply()
        }

    var liveDecoderPreference: LiveDecoderPreference
        get() = LiveDecoderPreference.fromStorage(
            prefs.getString(KEY_LIVE_DECODER, null),
        )
        set(value) {
            prefs.edit().putString(KEY_LIVE_DECODER, value.name).apply()
        }

    /**
     * Defaults to 2 and is clamped to 1..3 on both read and write, so a stored 5 reads as 3 and
     * setting 0 stores 1.
     */
    var liveBufferSizeLimit: Int
        get() = prefs.getInt(KEY_LIVE_BUFFER_SIZE_LIMIT, 2).coerceIn(1, 3)
        set(value) {
            prefs.edit().putInt(KEY_LIVE_BUFFER_SIZE_LIMIT, value.coerceIn(1, 3)).apply()
        }

    /**
     * A missing or null entry reads as an empty string, so callers cannot tell an unset value from
     * an empty one.
     */
    var accessCode: String
        get() = prefs.getString(KEY_ACCESS_CODE, "") ?: ""
        set(value) = prefs.edit().putString(KEY_ACCESS_CODE, value).apply()

    var cdataJson: String
        get() = prefs.getString(KEY_CDATA_JSON, "") ?: ""
        set(value) = prefs.edit().putString(KEY_CDATA_JSON, value).apply()

    var userInfoJson: String
        get() = prefs.getString(KEY_USER_INFO_JSON, "") ?: ""
        set(value) = prefs.edit().putString(KEY_USER_INFO_JSON, value).apply()

    var lastLiveStreamId: String
        get() = prefs.getString(KEY_LAST_LIVE_STREAM_ID, "") ?: ""
        set(value) = prefs.edit().putString(KEY_LAST_LIVE_STREAM_ID, value).apply()

    /**
     * Returns 0 for a blank id or when no position is stored.
     */
    fun loadMoviePlaybackPositionMs(streamId: String): Long =
        loadPlaybackPosition(KEY_PLAYBACK_MOVIE_PREFIX, streamId)

    fun saveMoviePlaybackPositionMs(
        streamId: String,
        positionMs: Long,
        durationMs: Long,
        completed: Boolean,
    ) {
        savePlaybackPosition(KEY_PLAYBACK_MOVIE_PREFIX, streamId, positionMs, durationMs, completed)
    }

    /**
     * Series and episode ids are joined with "|" before encoding, so series "7" episode "12"
     * becomes "7|12". Because the joined text always contains "|", it is never blank and a key is
     * always produced.
     */
    fun loadSeriesEpisodePlaybackPositionMs(seriesId: String, episodeId: String): Long =
        loadPlaybackPosition(KEY_PLAYBACK_SERIES_PREFIX, "$seriesId|$episodeId")

    fun saveSeriesEpisodePlaybackPositionMs(
        seriesId: String,
        episodeId: String,
        positionMs: Long,
        durationMs: Long,
        completed: Boolean,
    ) {
        savePlaybackPosition(
            KEY_PLAYBACK_SERIES_PREFIX,
            "$seriesId|$episodeId",
            positionMs,
            durationMs,
            completed,
        )
    }

    /**
     * Removes the entry outright, without the completion checks that savePlaybackPosition applies.
     */
    fun clearSeriesEpisodePlaybackPosition(seriesId: String, episodeId: String) {
        val key = playbackProgressKey(KEY_PLAYBACK_SERIES_PREFIX, "$seriesId|$episodeId") ?: return
        prefs.edit().remove(key).apply()
    }

    /**
     * Uses its own prefix, so the value here is an episode id string and not a position. It is
     * trimmed on read.
     */
    fun loadLastSeriesEpisodeId(seriesId: String): String {
        val key = playbackProgressKey(KEY_SERIES_LAST_EPISODE_PREFIX, seriesId) ?: return ""
        return prefs.getString(key, "")?.trim().orEmpty()
    }

    /**
     * A blank episode id removes the entry instead of storing an empty string.
     */
    fun saveLastSeriesEpisodeId(seriesId: String, episodeId: String) {
        val key = playbackProgressKey(KEY_SERIES_LAST_EPISODE_PREFIX, seriesId) ?: return
        val clean = episodeId.trim()
        prefs.edit().apply {
            if (clean.isBlank()) remove(key) else putString(key, clean)
        }.apply()
    }

    /**
     * True only when both hash and salt are non-blank, which matches the precondition in
     * verifyParentalPin.
     */
    fun hasParentalPin(): Boolean =
        prefs.getString(KEY_PARENTAL_PIN_HASH, "").orEmpty().isNotBlank() &&
            prefs.getString(KEY_PARENTAL_PIN_SALT, "").orEmpty().isNotBlank()

    fun saveParentalPin(pin: String) {
        // Keeps digits only and the first four of them, so "12a34" becomes "1234". A PIN with
        // fewer than four digits is silently ignored.
        val normalized = pin.filter(Char::isDigit).take(4)
        if (normalized.length != 4) return
        // A new random 16-byte salt is made on every save, so saving the same PIN twice stores
        // different hashes.
        val salt = ByteArray(16).also(SecureRandom()::nextBytes)
        val saltEncoded = Base64.encodeToString(salt, Base64.NO_WRAP)
        val hash = hashPin(normalized, saltEncoded)
        prefs.edit()
            .putString(KEY_PARENTAL_PIN_HASH, hash)
            .putString(KEY_PARENTAL_PIN_SALT, saltEncoded)
            .apply()
    }

    fun verifyParentalPin(pin: String): Boolean {
        // Uses the same normalization as saveParentalPin, so "12345" is checked as "1234".
        val normalized = pin.filter(Char::isDigit).take(4)
        if (normalized.length != 4) return false
        val storedHash = prefs.getString(KEY_PARENTAL_PIN_HASH, "").orEmpty()
        val storedSalt = prefs.getString(KEY_PARENTAL_PIN_SALT, "").orEmpty()
        if (storedHash.isBlank() || storedSalt.isBlank()) return false
        val candidate = hashPin(normalized, storedSalt)
        return constantTimeEquals(storedHash, candidate)
    }

    val parentalBlockedLiveCategoryIds: Set<String>
        get() = readBlockedCategoryIds(KEY_PARENTAL_BLOCKED_LIVE)

    val parentalBlockedMovieCategoryIds: Set<String>
        get() = readBlockedCategoryIds(KEY_PARENTAL_BLOCKED_MOVIES)

    val parentalBlockedSeriesCategoryIds: Set<String>
        get() = readBlockedCategoryIds(KEY_PARENTAL_BLOCKED_SERIES)

    fun saveParentalBlockedLiveCategoryIds(ids: Set<String>) {
        saveBlockedCategoryIds(KEY_PARENTAL_BLOCKED_LIVE, ids)
    }

    fun saveParentalBlockedMovieCategoryIds(ids: Set<String>) {
        saveBlockedCategoryIds(KEY_PARENTAL_BLOCKED_MOVIES, ids)
    }

    fun saveParentalBlockedSeriesCategoryIds(ids: Set<String>) {
        saveBlockedCategoryIds(KEY_PARENTAL_BLOCKED_SERIES, ids)
    }

    /**
     * clearSession does not remove this flag.
     */
    fun isParentalDefaultsSeeded(): Boolean =
        prefs.getBoolean(KEY_PARENTAL_DEFAULTS_SEEDED, false)

    fun markParentalDefaultsSeeded() {
        prefs.edit().putBoolean(KEY_PARENTAL_DEFAULTS_SEEDED, true).apply()
    }

    fun loadLivePlaybackSettings(): LivePlaybackSettings =
        LivePlaybackSettings(
            streamFormat = liveStreamFormatPreference,
            engine = livePlayerEnginePreference,
            decoder = liveDecoderPreference,
            bufferSizeLimit = liveBufferSizeLimit,
        )

    fun saveLivePlaybackSettings(settings: LivePlaybackSettings) {
        // Compares against the stored values before the edit below overwrites them. Engine hints
        // are cleared only when the engine or decoder changes, not when the format or buffer
        // changes.
        if (
            settings.engine != livePlayerEnginePreference ||
            settings.decoder != liveDecoderPreference
        ) {
            clearEngineHints()
        }
        prefs.edit()
            .putString(KEY_LIVE_STREAM_FORMAT, settings.streamFormat.name)
            .putString(KEY_LIVE_PLAYER_ENGINE, settings.engine.name)
            .putString(KEY_LIVE_DECODER, settings.decoder.name)
            .putInt(KEY_LIVE_BUFFER_SIZE_LIMIT, settings.normalizedBufferSizeLimit)
            .apply()
    }

    /**
     * Removes user info and every movie, series and last-episode progress key. The access code,
     * cdata, last live stream id, parental settings and live settings are kept.
     */
    fun clearSession() {
        clearEngineHints()
        prefs.edit()
            .remove(KEY_USER_INFO_JSON)
            .apply {
                // prefs.all is a snapshot taken before this editor applies, so every prefixed key
                // present at call time is removed.
                prefs.all.keys
                    .filter {
                        it.startsWith(KEY_PLAYBACK_MOVIE_PREFIX) ||
                            it.startsWith(KEY_PLAYBACK_SERIES_PREFIX) ||
                            it.startsWith(KEY_SERIES_LAST_EPISODE_PREFIX)
                    }
                    .forEach { remove(it) }
            }
            .apply()
    }

    fun clearEngineHints() {
        LiveEngineHintStore.clear(appContext)
    }

    private fun hashPin(pin: String, saltEncoded: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // The salt is hashed in its Base64 text form, joined to the PIN with ":".
        val input = "$saltEncoded:$pin".toByteArray(Charsets.UTF_8)
        val raw = digest.digest(input)
        return Base64.encodeToString(raw, Base64.NO_WRAP)
    }

    private fun constantTimeEquals(a: String, b: String): Boolean {
        // After the length check, every character is compared without an early exit, so timing
        // does not depend on where the strings differ.
        if (a.length != b.length) return false
        var diff = 0
        a.indices.forEach { i -> diff = diff or (a[i].code xor b[i].code) }
        return diff == 0
    }

    /**
     * Ids are trimmed and blanks dropped on read as well as on write, so values stored by other
     * means come back normalized.
     */
    private fun readBlockedCategoryIds(key: String): Set<String> =
        prefs.getStringSet(key, emptySet())
            ?.asSequence()
            ?.map(String::trim)
            ?.filter(String::isNotBlank)
            ?.toSet()
            .orEmpty()

    /**
     * Replaces the whole stored set rather than merging with it.
     */
    private fun saveBlockedCategoryIds(key: String, ids: Set<String>) {
        prefs.edit()
            .putStringSet(
                key,
                ids.asSequence()
                    .map(String::trim)
                    .filter(String::isNotBlank)
                    .toSet(),
            )
            .apply()
    }

    private fun loadPlaybackPosition(prefix: String, contentId: String): Long {
        val key = playbackProgressKey(prefix, contentId) ?: return 0L
        // A negative stored value reads as 0.
        return prefs.getLong(key, 0L).coerceAtLeast(0L)
    }

    private fun savePlaybackPosition(
        prefix: String,
        contentId: String,
        positionMs: Long,
        durationMs: Long,
        playbackCompleted: Boolean,
    ) {
        val key = playbackProgressKey(prefix, contentId) ?: return
        val position = positionMs.coerceAtLeast(0L)
        val duration = durationMs.coerceAtLeast(0L)
        // With duration 600000 and 25000 grace, the threshold is 575000, so position 580000 counts
        // as near completion. With duration 20000, the threshold clamps to 0 and any position
        // counts. A duration of 0 is treated as unknown and never counts.
        val nearCompletion = duration > 0L && position >= (duration - PLAYBACK_COMPLETION_GRACE_MS).coerceAtLeast(0L)
        // Finished, nearly finished or barely started items keep no resume position.
        val shouldClear = playbackCompleted || nearCompletion || position < PLAYBACK_MIN_SAVE_MS
        prefs.edit().apply {
            if (shouldClear) {
                remove(key)
            } else {
                putLong(key, position)
            }
        }.apply()
    }

    // Content ids are stored as unpadded URL-safe base64 so any id makes a valid key.
    private fun playbackProgressKey(prefix: String, contentId: String): String? {
        val clean = contentId.trim()
        // Blank ids yield null, and every caller then skips the read or write.
        if (clean.isBlank()) return null
        val encoded = Base64.encodeToString(clean.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP)
        // Base64 padding "=" is stripped. The prefix is kept as plain text so clearSession can
        // match on it.
        return prefix + encoded.replace("=", "")
    }

    companion object {
        private const val PREFS_NAME = "remoto_androidtv"
        private const val KEY_LIVE_STREAM_FORMAT = "live_stream_format"
        private const val KEY_LIVE_PLAYER_ENGINE = "live_player_engine"
        private const val KEY_LIVE_DECODER = "live_decoder"
        private const val KEY_LIVE_BUFFER_SIZE_LIMIT = "live_buffer_size_limit"
        private const val KEY_ACCESS_CODE = "code"
        private const val KEY_CDATA_JSON = "cdata_json"
        private const val KEY_USER_INFO_JSON = "user_info_json"
        private const val KEY_LAST_LIVE_STREAM_ID = "last_live_stream_id"
        private const val KEY_PARENTAL_PIN_HASH = "parental_pin_hash"
        private const val KEY_PARENTAL_PIN_SALT = "parental_pin_salt"
        private const val KEY_PARENTAL_BLOCKED_LIVE = "parental_blocked_live_ids"
        private const val KEY_PARENTAL_BLOCKED_MOVIES = "parental_blocked_movie_ids"
        private const val KEY_PARENTAL_BLOCKED_SERIES = "parental_blocked_series_ids"
        private const val KEY_PARENTAL_DEFAULTS_SEEDED = "parental_defaults_seeded"
        private const val KEY_PLAYBACK_MOVIE_PREFIX = "playback_movie_"
        private const val KEY_PLAYBACK_SERIES_PREFIX = "playback_series_"
        private const val KEY_SERIES_LAST_EPISODE_PREFIX = "series_last_episode_"
        /**
         * Positions under 10 seconds are not stored.
         */
        private const val PLAYBACK_MIN_SAVE_MS = 10_000L
        /**
         * Positions within 25 seconds of the end count as finished.
         */
        private const val PLAYBACK_COMPLETION_GRACE_MS = 25_000L
    }
}
