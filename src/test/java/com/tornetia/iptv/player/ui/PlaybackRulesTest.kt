/*
 * Checks the player's helper rules without launching the activity. httpError and decoderError
 * build media3 exceptions that feed the error classifiers, and a StandInServer is started only for
 * the HLS segment probe. DecoderFaultEpisodes and the VLC fallback helpers keep state between
 * calls. Their tests therefore assert step by step, and each assertion depends on the calls before
 * it.
 */
package com.tornetia.iptv.player.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tornetia.iptv.player.data.LiveEngineHintStore
import com.tornetia.iptv.player.stubs.StandInServer
import java.io.IOException
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The rules the player's jobs rest on: error classes, HLS segment lengths, decoder faults, engine moves. */
@RunWith(AndroidJUnit4::class)
class PlaybackRulesTest {

    /**
     * Wraps an InvalidResponseCodeException with the given status and body bytes as a source
     * error, so classifiers can read both the code and the body text.
     */
    private fun httpError(code: Int, body: String) = ExoPlaybackException.createForSource(
        HttpDataSource.InvalidResponseCodeException(
            code, "HTTP $code", null, emptyMap(), DataSpec(Uri.parse("http://127.0.0.1/live/1.ts")), body.toByteArray(),
        ),
        PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
    )

    /**
     * A renderer failure whose format carries only a sample MIME type, so the video-or-audio
     * decision rests on that type alone.
     */
    private fun decoderError(mimeType: String) = ExoPlaybackException.createForRenderer(
        IllegalStateException("codec"), "renderer", 0, Format.Builder().setSampleMimeType(mimeType).build(),
        C.FORMAT_HANDLED, false, PlaybackException.ERROR_CODE_DECODING_FAILED,
    )

    @Test
    fun errorClassification() {
        // Both 403 and 458 count when the body names connections. Neither 404 nor a 500 whose body
        // also says "connection" counts.
        assertTrue(isMaxConnectionsError(httpError(403, "Max connections reached")))
        assertTrue(isMaxConnectionsError(httpError(458, "user connection refused")))
        assertFalse(isMaxConnectionsError(httpError(404, "not found")))
        assertFalse(isMaxConnectionsError(httpError(500, "connection reset")))

        val behind = PlaybackException("behind", BehindLiveWindowException(), PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
        assertTrue(isBehindLiveWindow(behind))
        assertTrue(isBehindLiveWindow(PlaybackException("b", null, PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW)))
        assertFalse(isBehindLiveWindow(httpError(404, "")))

        assertTrue(isVideoDecoderFailure(decoderError(MimeTypes.VIDEO_H264)))
        assertFalse(isVideoDecoderFailure(decoderError(MimeTypes.AUDIO_AAC)))
        assertFalse(isVideoDecoderFailure(httpError(404, "")))

        assertTrue(isRecoverableVodSourceError(httpError(404, "")))
        assertTrue(isRecoverableVodSourceError(behind))
        assertFalse(isRecoverableVodSourceError(decoderError(MimeTypes.VIDEO_H264)))

        assertTrue(isExoAudioSinkTimestampDiscontinuity(RuntimeException(AudioSink.UnexpectedDiscontinuityException(1L, 2L))))
        assertFalse(isExoAudioSinkTimestampDiscontinuity(RuntimeException("other")))

        // The extension is read without regard to case and the query is ignored. Anything other
        // than m3u8 or ts gives "other".
        assertEquals("m3u8", liveUrlFormat("http://h/live/u/p/1.M3U8?token=1"))
        assertEquals("ts", liveUrlFormat("http://h/live/u/p/1.ts"))
        assertEquals("other", liveUrlFormat("http://h/movie/u/p/1.mp4"))
    }

    @Test
    fun hlsDurationParsing() {
        val extinf = Regex("#EXTINF:\\s*([0-9.]+)")
        assertEquals(1.5, extinf.find("#EXTINF: 1.5,title")!!.asHlsDurationSeconds()!!, 0.0)
        // "1.2.3" fits the group's characters but is no number, so the result is null. The next
        // regex has no group at all, so it also gives null.
        assertNull(extinf.find("#EXTINF:1.2.3,")!!.asHlsDurationSeconds())
        assertNull(Regex("#EXTINF").find("#EXTINF:4,")!!.asHlsDurationSeconds())

        // The stand-in's playlists have 1 s segments: short, so ExoPlayer keeps them.
        val server = StandInServer.start()
        try {
            val live = "${server.baseUrl}/live/${StandInServer.USERNAME}/${StandInServer.PASSWORD}"
            // Only the playlist URL of a known channel passes. The .ts file is not a playlist, and
            // id 999 answers 404.
            assertTrue(runBlocking { detectShortSegmentHlsProfile("$live/101.m3u8", "ua") })
            assertFalse(runBlocking { detectShortSegmentHlsProfile("$live/101.ts", "ua") })
            assertFalse(runBlocking { detectShortSegmentHlsProfile("$live/999.m3u8", "ua") })
        } finally {
            server.stop()
        }
    }

    @Test
    fun decoderFaultEpisodes() {
        val faults = DecoderFaultEpisodes()
        val t0 = 1_000_000L
        assertTrue(faults.register(t0))
        // Worked example: ready at 1,005,000 ms, then a fault at 1,010,000 ms, 5 s later, counts
        // as the same episode. The fault at 1,025,000 ms is 20 s after ready, so it opens episode
        // 2 and the engine may switch.
        faults.lastReadyAtMs = t0 + 5_000L
        // Within 20 s of the last ready time: the same episode.
        assertFalse(faults.register(t0 + 10_000L))
        assertFalse(faults.shouldSwitchEngine())
        assertTrue(faults.register(t0 + 25_000L))
        assertEquals(2, faults.episodes)
        assertTrue(faults.shouldSwitchEngine())
        faults.strongEvidence = true
        // Strong evidence alone does not persist at two episodes. A third episode, 20 s after the
        // ready time of t0+60 s, makes it persist.
        assertFalse(faults.shouldPersist())
        faults.lastReadyAtMs = t0 + 60_000L
        assertTrue(faults.register(t0 + 80_000L))
        assertTrue(faults.shouldPersist())
        // Past the 10-minute window everything starts again.
        assertTrue(faults.register(t0 + 700_000L))
        assertEquals(1, faults.episodes)
        assertFalse(faults.strongEvidence)
        // After the reset there is only one episode, yet three reloads alone are enough to ask for
        // an engine switch.
        faults.reloads = 3
        assertTrue(faults.shouldSwitchEngine())
    }

    @Test
    fun engineHintRules() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val hints = LiveEngineHintStore(context)
        val vlcIds = mutableStateListOf<String>()
        val exoIds = mutableStateListOf<String>()
        val relaunches = ArrayDeque<Long>()
        // A one-element array lets the callee write back the time it gave up. Setting it to 0
        // later lifts that pause.
        val gaveUpAt = LongArray(1)
        val engine = mutableStateOf(LiveEngine.EXO)
        val reloadNonce = mutableStateOf(0)
        val session = LiveChannelSession(0L)
        // Every argument is fixed except streamId, auto and persist. All calls share vlcIds,
        // exoIds, hints, session, relaunches, gaveUpAt, engine and reloadNonce, so the moves add
        // up from one call to the next.
        fun fallback(streamId: String, auto: Boolean = true, persist: Boolean = false) = fallbackCurrentLiveToVlc(
            auto, true, false, streamId, vlcIds, exoIds, false, hints, session, relaunches, gaveUpAt,
            "http://h/live/u/p/$streamId.ts", engine, mutableStateOf(0L), mutableStateOf(0), reloadNonce,
            mutableStateOf(0), mutableStateOf(false), mutableStateOf(0), context,
            reason = LiveEngineHintStore.REASON_VIDEO_DECODER, message = "", persistFallback = persist,
        )

        assertFalse(fallback("1", auto = false))
        // The first accepted move lists the id for VLC, sets the engine, bumps reloadNonce to 1,
        // and, because persist is true, stores a hint. Channel "2" below stores none because
        // persist is false.
        assertTrue(fallback("1", persist = true))
        assertEquals(listOf("1"), vlcIds.toList())
        assertEquals(LiveEngine.VLC, engine.value)
        assertEquals(1, reloadNonce.value)
        assertEquals(LiveEngineHintStore.REASON_VIDEO_DECODER, hints.activeReasonOf("1"))
        assertTrue(fallback("2"))
        assertNull(hints.activeReasonOf("2"))
        assertTrue(fallback("3"))
        // A fourth move to VLC within ten minutes is refused.
        assertFalse(fallback("4"))

        // VLC failing too gives the channel back to ExoPlayer and pauses automatic moves.
        relaunches.clear()
        // relaunches was cleared just before, so the refusal of "5" that follows comes from
        // gaveUpAt and not from the move count.
        assertTrue(returnToExoIfVlcAlsoFails(true, false, "1", true, session, hints, relaunches, gaveUpAt, vlcIds, exoIds, "vlc-error"))
        assertFalse("1" in vlcIds)
        assertTrue("1" in exoIds)
        assertNull(hints.activeReasonOf("1"))
        assertFalse(fallback("5"))
        gaveUpAt[0] = 0L
        // Even with the pause lifted, "1", now in exoIds, stays refused while the new channel "5"
        // is accepted.
        assertFalse(fallback("1"))
        assertTrue(fallback("5"))
    }
}
