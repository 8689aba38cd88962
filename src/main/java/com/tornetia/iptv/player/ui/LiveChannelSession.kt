package com.tornetia.iptv.player.ui

import kotlin.collections.ArrayDeque

/** Diagnóstico de una sesión Live por canal. */
internal class LiveChannelSession(val startedAtMs: Long) {
    var exoFrozen = 0
    var vlcFrozen = 0
    var exoDecoderErrors = 0
    /**
     * An ArrayDeque lets old timestamps be dropped cheaply from the front.
     */
    val vlcErrorTimes = ArrayDeque<Long>()
    var vlcPlayed = false
    var engineAtStart = ""
    var engineNow = ""
    var fallbackReason = ""
    var format = ""
    /** Live position to restore once VLC plays; 0 = none. Used once, only above 3 s. */
    var seekOnFirstPlay: Long = 0L
    private var opening = true
    private var awaitingFirstFrame = true
    var vlcDecodeHealthy = false
        private set

    /** True from the session start until the first full buffer or real Playing. */
    fun isOpening(): Boolean = opening

    fun clearOpeningFlag() {
        opening = false
    }

    /** The stream has shown progress, so it is no longer waiting for its first frame. */
    fun clearFirstFrame() {
        awaitingFirstFrame = false
    }

    /** VLC decoded this channel: it reached Playing. */
    fun markVlcDecodeHealthy() {
        vlcDecodeHealthy = true
    }
}
