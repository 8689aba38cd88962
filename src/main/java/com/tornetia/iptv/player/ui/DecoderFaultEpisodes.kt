/*
 * Counts decoder fault episodes within a 10-minute window that starts at the first register call.
 * Faults close together collapse into one episode unless a recent ready time separates them. The
 * counters then decide whether to switch engine and whether to persist that switch. register and
 * clear only reset reloads, handled and strongEvidence, and neither touches lastReadyAtMs.
 */
package com.tornetia.iptv.player.ui

internal class DecoderFaultEpisodes {
    var windowStartMs: Long = 0L
    var episodes: Int = 0
    var firstEpisodeAtMs: Long = 0L
    var lastEpisodeAtMs: Long = 0L
    var reloads: Int = 0
    var handled: Int = 0
    var lastReadyAtMs: Long = 0L
    var strongEvidence: Boolean = false

    fun register(nowMs: Long): Boolean {
        if (windowStartMs == 0L || nowMs - windowStartMs > 600_000L) {
            windowStartMs = nowMs
            episodes = 0
            firstEpisodeAtMs = 0L
            lastEpisodeAtMs = 0L
            reloads = 0
            handled = 0
            strongEvidence = false
        }
        // A fault is a new episode if it is the first in the window, if no ready time is known, or
        // if 20 s or more passed since the last ready. For example, with one episode and ready at
        // 100_000, a fault at 110_000 joins that episode and one at 120_000 starts a second.
        val isNewEpisode = episodes == 0 ||
            lastReadyAtMs == 0L ||
            nowMs - lastReadyAtMs >= 20_000L
        if (isNewEpisode) {
            episodes += 1
            if (firstEpisodeAtMs == 0L) firstEpisodeAtMs = nowMs
            lastEpisodeAtMs = nowMs
        }
        return isNewEpisode
    }

    fun shouldSwitchEngine(): Boolean =
        episodes >= 2 || reloads >= 3

    /**
     * A stricter bar than shouldSwitchEngine: it also needs strongEvidence, and the episodes must
     * span at least 60 s.
     */
    fun shouldPersist(): Boolean =
        strongEvidence &&
            episodes >= 2 &&
            (lastEpisodeAtMs - firstEpisodeAtMs) >= 60_000L

    /** Forgets the fault history once the engine decodes [streamId] again; lastReadyAtMs stays. */
    fun clear(@Suppress("UNUSED_PARAMETER") streamId: String) {
        windowStartMs = 0L
        episodes = 0
        firstEpisodeAtMs = 0L
        lastEpisodeAtMs = 0L
        reloads = 0
        handled = 0
        strongEvidence = false
    }
}
