/*
 * Effect cleanup that writes one summary log line when a live session on a TV device ends. It
 * reads the counters, engine names and fallback reason gathered in LiveChannelSession, decides
 * whether the session had problems, and logs it under the length and sampling rules.
 */
package com.tornetia.iptv.player.ui

import android.os.SystemClock
import androidx.compose.runtime.DisposableEffectResult
import com.tornetia.iptv.player.logging.AppLog
import kotlin.random.Random

internal class PlaybackEndDisposable(
    private val session: LiveChannelSession,
    private val isLivePlayback: Boolean,
    private val isTvDevice: Boolean,
    private val streamId: String,
    private val isFireTv: Boolean
) : DisposableEffectResult {
    override fun dispose() {
        // Whole seconds since the session started, with integer division, so 45900 ms gives 45.
        val secs = (SystemClock.elapsedRealtime() - session.startedAtMs) / 1000L
        // A session counts as having problems if any error or freeze counter is above zero or a
        // fallback reason was recorded.
        val interesting = session.exoDecoderErrors > 0 || session.exoFrozen > 0 ||
                session.vlcFrozen > 0 || session.fallbackReason.isNotBlank()
        // Sessions with problems are always logged, the rest only one time in ten
        val shouldLog = interesting || Random.nextInt(10) == 0
        // Sessions shorter than 20 s are never logged, even with problems, so 19999 ms (secs 19)
        // is dropped.
        if (isLivePlayback && isTvDevice && streamId.isNotBlank() && secs >= 20 && shouldLog) {
            // The sampled field is true only for entries that were logged through the one-in-ten
            // draw.
            AppLog.w(
                "LatiinX-Playback",
                "play end streamId=$streamId engineStart=${session.engineAtStart} engine=${session.engineNow} fmt=${session.format} secs=$secs exoErr=${session.exoDecoderErrors} exoFrozen=${session.exoFrozen} vlcFrozen=${session.vlcFrozen} fallback=${session.fallbackReason.ifBlank { "none" }} fire=$isFireTv sampled=${!interesting}"
            )
        }
    }
}
