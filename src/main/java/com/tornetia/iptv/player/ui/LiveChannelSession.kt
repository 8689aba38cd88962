package com.tornetia.iptv.player.ui

import kotlin.collections.ArrayDeque

/** Diagnóstico de una sesión Live por canal. */
private class LiveChannelSession(val startedAtMs: Long) {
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
}
