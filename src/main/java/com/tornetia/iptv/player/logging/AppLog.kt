/*
 * Sends every log line to android.util.Log, and also forwards warnings and errors to
 * RemoteLogReporter. Warnings pass a per-key 60-second rate limit first. The key is the tag plus
 * the message with URLs and numbers replaced by placeholders, so similar warnings share one report
 * slot.
 */
package com.tornetia.iptv.player.logging

import android.os.SystemClock
import android.util.Log

object AppLog {
    private const val WARN_DEDUP_WINDOW_MS = 60_000L
    private const val WARN_DEDUP_MAX_ENTRIES = 256
    /**
     * Access-ordered map that evicts the least recently used key once it holds more than 256
     * entries. The lookup in shouldReportWarning also refreshes an entry's recency.
     */
    private val warnLastSeen = object : LinkedHashMap<String, Long>(/* initialCapacity = */ 64, /* loadFactor = */ 0.75f, /* accessOrder = */ true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Long>?): Boolean = size > WARN_DEDUP_MAX_ENTRIES
    }

    private val URL_REGEX = Regex("https?://[^\\s\"']+")
    private val NUMBER_REGEX = Regex("\\b\\d+\\b")
    // El token `streamId=...` se conserva en la clave de dedup: no debe agruparse el rate-limit
    // entre IDs distintos.
    private val STREAM_ID_REGEX = Regex("streamId=\\d+")

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun w(tag: String, message: String, throwable: Throwable? = null) {
        if (throwable != null) {
            Log.w(tag, message, throwable)
        } else {
            Log.w(tag, message)
        }
        if (shouldReportWarning(tag, message)) {
            RemoteLogReporter.reportWarning(tag, message, throwable)
        }
    }

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        if (throwable != null) {
            Log.e(tag, message, throwable)
        } else {
            Log.e(tag, message)
        }
        // Los errores siempre se reportan (no se dedupean acá); sólo los warns pasan por
        // warnLastSeen (ventana de 60s).
        RemoteLogReporter.reportError(tag, message, throwable)
    }

    private fun shouldReportWarning(tag: String, message: String): Boolean {
        val now = SystemClock.elapsedRealtime()
        val key = "$tag|${normalizeForDedup(message)}"
        synchronized(warnLastSeen) {
            val lastSeen = warnLastSeen[key]
            // An unseen key, or one last reported 60 s or more ago, is reported and restamped. For
            // example, after a report at 10_000 ms a repeat at 69_999 is dropped, while one at
            // 70_000 passes. Dropped repeats do not restamp, so the window counts from the last
            // report.
            if (lastSeen != null && now - lastSeen < WARN_DEDUP_WINDOW_MS) {
                return false
            }
            warnLastSeen[key] = now
            return true
        }
    }

    private fun normalizeForDedup(message: String): String {
        // Mensaje vacío: no hay nada que normalizar.
        if (message.isEmpty()) return message
        // This token is captured before numbers are replaced, because that step would turn
        // streamId=42 into streamId=<N>. Only the first match is kept.
        val rawStreamIdToken = STREAM_ID_REGEX.find(message)?.value ?: ""
        val withoutUrls = URL_REGEX.replace(message, "<URL>")
        val withoutNumbers = NUMBER_REGEX.replace(withoutUrls, "<N>")
        // Truncation happens after replacement, so messages that differ only beyond 200 normalized
        // characters share a key unless their streamId tokens differ.
        val sanitized = withoutNumbers.take(200)
        return if (rawStreamIdToken.isNotEmpty()) "$sanitized|$rawStreamIdToken" else sanitized
    }
}
