/*
 * Unit checks of parsing and stored-state rules, using AppConfig, the endpoint helpers,
 * AppPreferences and LiveEngineHintStore directly in the Robolectric application context, with no
 * server involved.
 */
package com.tornetia.iptv.player.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Rules of config parsing, endpoint normalization, stored PIN and progress, and engine hints. */
@RunWith(AndroidJUnit4::class)
class DataRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun configParsingDefaultsAndBooleans() {
        // The second appDns entry is a bare number and is dropped. A blank stream_format falls
        // back to "ts". "no" and "0" read as false and "YES" as true, while the absent
        // engine_memory defaults to true.
        val config = AppConfig.fromJsonString(
            """{"app_dns":[{"dns_title":"A","url":"h:8080"},5],
               "app_conf":{"stream_format":" ","home_preview_autoplay":"no","fire_recovery":"0","epg_catchup":"YES"}}"""
        )
        assertEquals(listOf(AppDns("A", "h:8080")), config.appDns)
        with(config.appConf) {
            assertEquals("ts", streamFormat)
            assertFalse(homePreviewAutoplay)
            assertFalse(fireRecovery)
            assertTrue(engineMemory)
            assertTrue(epgCatchup)
        }
        // An empty object parses with defaults: preview autoplay and VLC reload on, and version
        // code 0.
        val bare = AppConfig.fromJsonString("{}")
        assertTrue(bare.appConf.homePreviewAutoplay && bare.appConf.vlcReload)
        assertEquals(0, bare.version.versionCode)
        // A top-level JSON array is not accepted as a config and raises JSONException.
        assertTrue(runCatching { AppConfig.fromJsonString("[]") }.exceptionOrNull() is JSONException)
    }

    @Test
    fun endpointNormalization() {
        // A scheme and port inside the url win over the separate fields, and the url's path is
        // dropped.
        assertEquals("https://h.example:8443", normalizeEndpoint(XtreamServerInfo("", "https://h.example:8443/x", "80", "")).mediaBaseUrl())
        // Port 80 on http is left out of the base URL.
        assertEquals("http://h.example", normalizeEndpoint(XtreamServerInfo("http", "h.example", "80", "")).mediaBaseUrl())
        // For https the https port (8443) is used instead of the plain port (8080).
        assertEquals("https://h.example:8443", normalizeEndpoint(XtreamServerInfo("https", "h.example", "8080", "8443")).mediaBaseUrl())
        assertEquals("http://h.example", normalizeEndpoint(XtreamServerInfo("HTTP", "rtmp://h.example", "", "")).mediaBaseUrl())
        // Credentials are form-encoded in the query: & becomes %26 and a space becomes +.
        assertEquals(
            "http://h.example:81/player_api.php?username=a%26b&password=p+w",
            normalizeEndpoint(XtreamServerInfo("", "h.example:81", "", "")).playerApiUrl("a&b", "p w"),
        )
    }

    @Test
    fun parentalPinKeepsFourDigits() {
        val prefs = AppPreferences(context)
        // With no PIN saved, every PIN fails.
        assertFalse(prefs.verifyParentalPin("0000"))
        // Only digits are kept and cut to four: "12-345" is stored as 1234. Input to verify is
        // cleaned the same way, so "1 2 3 4 9" matches.
        prefs.saveParentalPin("12-345")
        assertTrue(prefs.hasParentalPin())
        assertTrue(prefs.verifyParentalPin("1234"))
        assertTrue(prefs.verifyParentalPin("1 2 3 4 9"))
        assertFalse(prefs.verifyParentalPin("1235"))
        // A value with fewer than four digits leaves the stored PIN as it was.
        prefs.saveParentalPin("12")
        assertTrue(prefs.verifyParentalPin("1234"))
    }

    @Test
    fun playbackProgressKeepsOnlyResumablePositions() {
        // 30 s into a 100 s movie is resumable and is kept as saved.
        val prefs = AppPreferences(context)
        prefs.saveMoviePlaybackPositionMs("42", 30_000L, 100_000L, completed = false)
        assertEquals(30_000L, prefs.loadMoviePlaybackPositionMs("42"))
        for ((position, duration, completed) in listOf(
            Triple(5_000L, 100_000L, false),
            Triple(75_000L, 100_000L, false),
            Triple(15_000L, 20_000L, false),
            Triple(30_000L, 100_000L, true),
        )) {
            // A resumable 30 s is saved first, so a 0 afterwards shows that the second save
            // cleared it: 5 s of 100 s, 75 s of 100 s, 15 s of 20 s and any completed play all
            // leave no position.
            prefs.saveMoviePlaybackPositionMs("42", 30_000L, 100_000L, completed = false)
            prefs.saveMoviePlaybackPositionMs("42", position, duration, completed)
            assertEquals(0L, prefs.loadMoviePlaybackPositionMs("42"))
        }
        // An episode's position is kept even with a duration of 0, and it is stored apart from
        // movie positions, so "7|71" finds nothing.
        prefs.saveSeriesEpisodePlaybackPositionMs("7", "71", 40_000L, 0L, completed = false)
        prefs.saveLastSeriesEpisodeId("7", " 71 ")
        assertEquals(0L, prefs.loadMoviePlaybackPositionMs("7|71"))
        assertEquals(40_000L, prefs.loadSeriesEpisodePlaybackPositionMs("7", "71"))
        // The last episode id is trimmed before it is stored.
        assertEquals("71", prefs.loadLastSeriesEpisodeId("7"))

        prefs.accessCode = "CODE"
        // clearSession drops progress and last-episode data but keeps the access code.
        prefs.clearSession()
        assertEquals(0L, prefs.loadSeriesEpisodePlaybackPositionMs("7", "71"))
        assertEquals("", prefs.loadLastSeriesEpisodeId("7"))
        assertEquals("CODE", prefs.accessCode)
    }

    @Test
    fun engineHintsExpireAndBackOff() {
        val store = LiveEngineHintStore(context)
        val day = 86_400_000L
        val t0 = 10 * day
        // A video-decoder hint lasts three days: active at t0 + 3 days - 1 ms and gone at t0 + 3
        // days.
        store.put("1", LiveEngineHintStore.REASON_VIDEO_DECODER, nowMs = t0)
        assertEquals(LiveEngineHintStore.REASON_VIDEO_DECODER, store.activeReasonOf("1", t0 + 3 * day - 1))
        assertNull(store.activeReasonOf("1", t0 + 3 * day))
        // Putting the same hint again doubles its span to six days.
        store.put("1", LiveEngineHintStore.REASON_VIDEO_DECODER, nowMs = t0)
        assertEquals(LiveEngineHintStore.REASON_VIDEO_DECODER, store.activeReasonOf("1", t0 + 6 * day - 1))

        store.put("2", LiveEngineHintStore.REASON_MP2, nowMs = t0)
        store.put("3", "something-else", nowMs = t0)
        // An unknown reason is never counted among the VLC ids, and includeDecoderReasons = false
        // leaves out decoder hints such as id 1.
        assertEquals(setOf("1", "2"), store.activeVlcIds(nowMs = t0 + 1))
        assertEquals(setOf("2"), store.activeVlcIds(includeDecoderReasons = false, nowMs = t0 + 1))
        // The MP2 hint is already gone two days after t0.
        assertNull(store.activeReasonOf("2", t0 + 2 * day))
        store.drop("1")
        assertNull(store.activeReasonOf("1", t0 + 1))
    }
}
