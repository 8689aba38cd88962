/*
 * Decides whether a quiet VLC restart may go ahead by counting how many restarts fall close
 * together in time. Each call reads and writes shared Compose state: the last restart time and a
 * running count. When the count is within the limit, it stamps the watchdog time and bumps both
 * nonces, then returns true.
 */
package com.tornetia.iptv.player.ui

import android.os.SystemClock

import androidx.compose.runtime.MutableState

import com.tornetia.iptv.player.logging.AppLog

/**
 * Quiet VLC restart: counts restarts within a short window and triggers a reload while the
 * count stays within the allowed maximum. Returns whether a restart was issued.
 */
internal class QuietVlcRestartAttempt(
    private val quickRestartWindowMs: Long,
    private val maxQuickRestarts: Int,
    private val currentStreamId: String,
    private val activePlaybackUrl: String,
    private val vlcLastRestartRealtimeMs: MutableState<Long>,
    private val vlcQuickRestartCount: MutableState<Int>,
    private val vlcWatchdogLastRestartMs: MutableState<Long>,
    private val liveReloadNonce: MutableState<Int>,
    private val liveRequestNonce: MutableState<Int>,
) : (String) -> Boolean {
    override fun invoke(reason: String): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = vlcLastRestartRealtimeMs.value
        // A last value of 0 means no earlier restart, so the count starts at 1. With a 10000 ms
        // window and a last restart 4000 ms ago, the count goes up by one. A gap of 12000 ms
        // resets it to 1.
        vlcQuickRestartCount.value = if (last > 0L && now - last <= quickRestartWindowMs) {
            vlcQuickRestartCount.value + 1
        } else {
            1
        }
        // The timestamp is updated even when the restart is refused. Refused attempts arriving
        // within the window therefore keep the count climbing, and only a quiet gap longer than
        // the window brings it back to 1.
        vlcLastRestartRealtimeMs.value = now
        // With maxQuickRestarts = 3, the fourth call within the window fails here and changes no
        // nonce.
        if (vlcQuickRestartCount.value <= maxQuickRestarts) {
            vlcWatchdogLastRestartMs.value = now
            AppLog.w(
                "LatiinX-Playback",
                "vlc quick-restart streamId=$currentStreamId reason=$reason count=${vlcQuickRestartCount.value} url=$activePlaybackUrl",
            )
            liveReloadNonce.value += 1
            liveRequestNonce.value += 1
            return true
        }
        return false
    }
}
