/*
 * Drives MainActivity under Robolectric to check live playback of the "Noticias 24" row. Each test
 * opens that channel through openNoticias24. It then checks the result in one of three places: the
 * request log of standIn.server, the view model's Player screen state, or the view tree. standIn
 * is the outer rule of the chain, so whatever it sets up is in place before compose launches the
 * activity and stays until after the activity is torn down.
 */
package com.tornetia.iptv.player.ui

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tornetia.iptv.player.MainActivity
import com.tornetia.iptv.player.StandInRule
import com.tornetia.iptv.player.WAIT_MS
import com.tornetia.iptv.player.activateAndLogin
import com.tornetia.iptv.player.data.LivePlayerEnginePreference
import com.tornetia.iptv.player.stubs.vlc.ShadowVlcMediaPlayer
import com.tornetia.iptv.player.waitForText
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.videolan.libvlc.util.VLCVideoLayout

/** Live playback through MainActivity: the player opens a channel, its guide and the channel list. */
@RunWith(AndroidJUnit4::class)
class LivePlayerTest {
    private val standIn = StandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * Passing login = false lets a test change settings after its own login and before the channel
     * opens, as vlcEnginePlaysTheChannel does. The final wait for "Guía" marks the player as
     * shown.
     */
    private fun openNoticias24(login: Boolean = true) {
        if (login) compose.activateAndLogin()
        compose.waitForText("Noticias 24")
        compose.onAllNodes(hasText("Noticias 24")).onFirst().performClick()
        compose.waitForText("Guía")
    }

    /** Waits for [part] among the stand-in's requests, moving the clock on for ExoPlayer's retry delays. */
    private fun waitForRequest(part: String, advanceClock: Boolean = false) = compose.waitUntil(WAIT_MS) {
        // Each poll moves Robolectric's main-looper clock on by 200 ms, so tasks delayed on the
        // main thread run without real waiting.
        if (advanceClock) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // toList copies the synchronized list before scanning, since server threads may append to
        // it while the test reads.
        standIn.server.requests.toList().any { it.contains(part) }
    }

    @Test
    fun liveChannelOpensAndRequestsItsStream() {
        openNoticias24()
        // The trailing dot leaves the extension open, so a request for 101.ts or 101.m3u8 both
        // match.
        waitForRequest("GET /live/demo/demo-pass/101.")
        assertEquals("101", (compose.activity.viewModel.state.value.screen as ScreenState.Player).streamId)
    }

    @Test
    fun liveChannelShowsNowNextAndTheGuide() {
        openNoticias24()
        compose.waitForText("Ahora: Titulares")
        compose.waitForText("Después: Economia")
        compose.onAllNodes(hasText("Guía")).onFirst().performClick()
        compose.waitForText("Guía de programación")
        compose.waitForText("  Clima", substring = true)
    }

    @Test
    fun liveChannelSwitchesFromTheChannelList() {
        openNoticias24()
        compose.onAllNodes(hasText("Canales")).onFirst().performClick()
        compose.waitForText("3  Deportes Uno")
        compose.onAllNodes(hasText("3  Deportes Uno")).onFirst().performClick()
        waitForRequest("GET /live/demo/demo-pass/103.")
        assertEquals("103", (compose.activity.viewModel.state.value.screen as ScreenState.Player).streamId)
    }

    @Test
    fun liveSourceErrorFallsBackToTheNextCandidate() {
        // Only the .ts URL of channel 101 answers 404. The later wait for the .m3u8 request shows
        // the player moved to another URL of the same channel.
        standIn.server.failingPaths += "/live/demo/demo-pass/101.ts"
        openNoticias24()
        // ExoPlayer first retries the failing source for about 15 s.
        waitForRequest("GET /live/demo/demo-pass/101.m3u8", advanceClock = true)
        compose.onRoot().performClick()
        compose.waitForText("fuente 2/", substring = true)
    }

    @Test
    fun vlcEnginePlaysTheChannel() {
        compose.activateAndLogin()
        compose.runOnUiThread { compose.activity.viewModel.updateLivePlayerEnginePreference(LivePlayerEnginePreference.VLC) }
        openNoticias24(login = false)
        compose.waitForText("En vivo • VLC • fuente 1/", substring = true)
        // The layout's tag must hold a VlcSurfaceAttachmentState with a non-null player, or the
        // cast or the !! fails the test.
        val layout = findView(compose.activity.window.decorView) { it is VLCVideoLayout } as VLCVideoLayout
        val vlcPlayer = (layout.tag as VlcSurfaceAttachmentState).player!!
        val urls = Shadow.extract<ShadowVlcMediaPlayer>(vlcPlayer).requestedUrls
        // The whole URL list is the failure message, so a failed run shows every URL the VLC
        // player was given.
        assertTrue(urls.toString(), urls.first().contains("/live/demo/demo-pass/101."))
    }

}
