package com.tornetia.iptv.player.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/**
 * Persistent per-channel live engine hints.
 *
 * One JSON blob in its own SharedPreferences. The map is capped to the most recently set
 * entries, so the blob stays small.
 *
 *  - a hint expires (TTL);
 *  - a dropped flag clears a hint without waiting for expiry.
 */
class LiveEngineHintStore(context: Context) {

    data class Hint(
        val reason: String,
        val setAtMs: Long,
        val count: Int,
        val dropped: Boolean,
    )

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Ids with an active hint. Applies TTL + dropped. */
    @Synchronized
    fun activeVlcIds(includeDecoderReasons: Boolean = true, nowMs: Long = System.currentTimeMillis()): Set<String> {
        val all = read()
        val active = LinkedHashMap<String, Hint>()
        for ((id, hint) in all) {
            if (hint.dropped) continue
            // A hint is active only while its age is under the TTL; an age equal to the TTL
            // already counts as expired.
            if (nowMs - hint.setAtMs >= ttlMs(hint)) continue
            if (!includeDecoderReasons && isDecoderReason(hint.reason)) continue
            active[id] = hint
        }
        return active.keys
    }

    /** Active hint for one channel, or null. Applies TTL + dropped. */
    @Synchronized
    fun activeReasonOf(streamId: String, nowMs: Long = System.currentTimeMillis()): String? {
        val hint = read()[streamId] ?: return null
        if (hint.dropped || nowMs - hint.setAtMs >= ttlMs(hint)) return null
        return hint.reason
    }

    /** Records (or refreshes) a persistent hint. Bumps the repeat count to back off the TTL. */
    @Synchronized
    fun put(streamId: String, reason: String, nowMs: Long = System.currentTimeMillis()) {
        // Blank ids and reasons outside the track and decoder sets are ignored and nothing is
        // written.
        if (streamId.isBlank() || !isPersistableReason(reason)) return
        // Read-modify-write; @Synchronized stops concurrent put or drop calls on this instance
        // from losing each other's update.
        val all = read().toMutableMap()
        val existing = all[streamId]
        // The count grows only when the same reason repeats; a new reason restarts at 1, which
        // resets the backoff. Re-putting also clears dropped.
        val count = if (existing != null && existing.reason == reason) existing.count + 1 else 1
        all[streamId] = Hint(reason = reason, setAtMs = nowMs, count = count, dropped = false)
        write(all)
    }

    /** Stops honoring an existing hint for this channel. */
    @Synchronized
    fun drop(streamId: String) {
        val all = read().toMutableMap()
        val existing = all[streamId] ?: return
        // Already dropped: skip a redundant write.
        if (existing.dropped) return
        all[streamId] = existing.copy(dropped = true)
        write(all)
    }

    private fun ttlMs(hint: Hint): Long {
        return when (hint.reason) {
            // Repeat failures back off exponentially: 3d, 6d, 12d, capped at 14d.
            REASON_VIDEO_DECODER, REASON_VIDEO_FROZEN -> {
                // Count 1 gives 3d, 2 gives 6d, 3 gives 12d, and 4 or more gives 24d, which is
                // capped to 14d. A count below 1 clamps to 3d.
                val shift = (hint.count - 1).coerceIn(0, 3)
                minOf(DAY_MS * (1L shl shift) * 3, DAY_MS * 14)
            }
            // MP2 hints last 2 days no matter how often they repeat. Other track reasons last 3
            // days.
            REASON_MP2 -> DAY_MS * 2
            else -> DAY_MS * 3
        }
    }

    private fun read(): Map<String, Hint> {
        // A missing blob, unparseable JSON or a non-object entry reads as no hint. The next write
        // replaces the whole blob.
        val raw = prefs.getString(KEY, null) ?: return emptyMap()
        return try {
            val root = JSONObject(raw)
            val map = root.optJSONObject("h") ?: return emptyMap()
            val out = LinkedHashMap<String, Hint>()
            val keys = map.keys()
            while (keys.hasNext()) {
                val id = keys.next()
                val obj = map.optJSONObject(id) ?: continue
                out[id] = Hint(
                    reason = obj.optString("r"),
                    setAtMs = obj.optLong("t"),
                    count = obj.optInt("n", 1),
                    dropped = obj.optBoolean("x", false),
                )
            }
            out
        } catch (_: Throwable) {
            emptyMap()
        }
    }

    private fun write(hints: Map<String, Hint>) {
        val capped = if (hints.size > MAX_ENTRIES) {
            // Keep the most recently-set entries.
            hints.entries.sortedByDescending { it.value.setAtMs }.take(MAX_ENTRIES)
                .associate { it.key to it.value }
        } else {
            hints
        }
        val map = JSONObject()
        for ((id, hint) in capped) {
            val obj = JSONObject().put("r", hint.reason).put("t", hint.setAtMs).put("n", hint.count)
            // x is stored only when true; read treats absence as false.
            if (hint.dropped) obj.put("x", true)
            map.put(id, obj)
        }
        // apply() writes to disk asynchronously, but the next getString already sees the new
        // value.
        prefs.edit().putString(KEY, JSONObject().put("h", map).toString()).apply()
    }

    companion object {
        private const val PREFS_NAME = "live_engine_hints"
        private const val KEY = "hints_v1"
        private const val MAX_ENTRIES = 300

        const val REASON_MP2 = "mp2-audio-track"
        const val REASON_VIDEO_DECODER = "video-decoder"
        const val REASON_VIDEO_FROZEN = "video-frozen"

        private val TRACK_REASONS = setOf(REASON_MP2, "unsupported-audio-track")

        fun isTrackReason(reason: String?) = reason in TRACK_REASONS
        fun isDecoderReason(reason: String?) = reason == REASON_VIDEO_DECODER || reason == REASON_VIDEO_FROZEN
        fun isPersistableReason(reason: String) = isTrackReason(reason) || isDecoderReason(reason)

        /** Wipes all persistent hints. */
        fun clear(context: Context) {
            // Works without an instance and wipes every hint, dropped ones included.
            context.applicationContext
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
        }

        private const val MINUTE_MS = 60_000L

        private const val DAY_MS = MINUTE_MS * 60L * 24L
    }
}
