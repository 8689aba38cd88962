/*
 * Drives MainActivity for movie resume, next episode, recommendations, trailer and live-engine
 * settings. State changes are posted with runOnUiThread and awaited with waitUntil on
 * viewModel.state. Text waits and clicks check what is drawn. The rule chain matches the live
 * tests, with standIn outermost, and each test logs in first.
 */
package com.tornetia.iptv.player.ui

import android.webkit.WebView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tornetia.iptv.player.MainActivity
import com.tornetia.iptv.player.StandInRule
import com.tornetia.iptv.player.WAIT_MS
import com.tornetia.iptv.player.activateAndLogin
import com.tornetia.iptv.player.data.AppPreferences
import com.tornetia.iptv.player.data.LivePlayerEnginePreference
import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Movies, episodes, recommendations, trailers and the live settings, through MainActivity. */
@RunWith(AndroidJUnit4::class)
class VodPlayerTest {
    private val standIn = StandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * These are getters rather than stored values, so each read sees the current state and not a
     * snapshot.
     */
    private val viewModel get() = compose.activity.viewModel
    private val screen get() = viewModel.state.value.screen

    private fun click(text: String) = compose.onAllNodes(hasText(text)).onFirst().performClick()

    @Test
    fun movieProgressIsOfferedForResume() {
        compose.activateAndLogin()
        val matrix = viewModel.state.value.movies.first { it.streamId == "301" }
        compose.runOnUiThread { viewModel.openMovie(matrix) }
        compose.waitUntil(WAIT_MS) { (screen as? ScreenState.Player)?.movieStreamId == "301" }
        // Saving progress, closing and reopening run in one block on the main thread, so they
        // happen in that order before any wait below.
        compose.runOnUiThread {
            viewModel.updatePlayerVodProgress(95_000L, 600_000L, false)
            viewModel.closePlayer()
            viewModel.openMovie(matrix)
        }
        // 95,000 ms shows as 1:35. Pressing "Continuar" must then start the player at that same
        // position.
        compose.waitForText("Te quedaste en 1:35", substring = true)
        click("Continuar")
        compose.waitUntil(WAIT_MS) { (screen as? ScreenState.Player)?.startPositionMs == 95_000L }
    }

    @Test
    fun seriesEpisodeOffersTheNextOne() {
        compose.activateAndLogin()
        compose.runOnUiThread { viewModel.openSeries(viewModel.state.value.series.first { it.seriesId == "401" }) }
        compose.waitUntil(WAIT_MS) { viewModel.state.value.episodePickerSeriesId == "401" }
        compose.runOnUiThread { viewModel.playSeriesEpisodeFromPicker("4001") }
        compose.waitUntil(WAIT_MS) { (screen as? ScreenState.Player)?.episodeId == "4001" }
        // The player offers this episode at the end ("Siguiente episodio" / "Ver ahora"); the stand-in's
        // bare media never ends under Robolectric, so its action is taken directly.
        assertTrue(viewModel.state.value.playerHasNextEpisode)
        assertTrue(viewModel.state.value.playerNextEpisodeTitle.orEmpty().contains("Rehenes"))
        compose.runOnUiThread { viewModel.playNextEpisodeFromPlayer() }
        compose.waitUntil(WAIT_MS) { (screen as? ScreenState.Player)?.episodeId == "4002" }
        // The server must receive a GET for episode 4002, so a new stream request is proven and
        // not only a state change.
        compose.waitUntil(WAIT_MS) { standIn.server.requests.toList().any { it.startsWith("GET /series/demo/demo-pass/4002.") } }
    }

    @Test
    fun recommendationOpens() {
        compose.activateAndLogin()
        compose.waitForText("Noticias 24")
        click("Noticias 24")
        click("Recomendados")
        compose.waitForText("También puedes ver")
        // The title is read from state, so the test does not depend on which recommendation comes
        // first.
        val first = viewModel.state.value.playerRecommendations.first()
        click(first.title)
        compose.waitUntil(WAIT_MS) { (screen as? ScreenState.Player)?.title == first.title }
    }

    @Test
    fun trailerOpensAndCloses() {
        compose.activateAndLogin()
        compose.runOnUiThread {
            viewModel.openTrailer(TmdbTrailer("vKQi3bBA1y8", "Trailer oficial", "YouTube", "Trailer", true, ""), "Matrix")
        }
        compose.waitForText("Volver")
        val url = (screen as ScreenState.Trailer).url
        val webView = findView(compose.activity.window.decorView) { it is WebView } as WebView
        // The URL in the Trailer screen state must equal what the WebView's shadow last loaded.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        click("Volver")
        compose.waitUntil(WAIT_MS) { screen == ScreenState.Home }
    }

    @Test
    fun liveSettingsPersist() {
        compose.activateAndLogin()
        click("Ajustes")
        compose.waitForText("Reproducción en vivo")
        click("VLC")
        click("Cerrar")
        // waitForIdle lets the clicks' handling finish before the preferences are read.
        compose.waitForIdle()
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        assertEquals(LivePlayerEnginePreference.VLC, AppPreferences(context).livePlayerEnginePreference)
        // A new AppViewModel built from the application context must also read VLC, showing the
        // choice was saved and not only held in the activity's view model.
        assertEquals(LivePlayerEnginePreference.VLC, AppViewModel(context).state.value.livePlaybackSettings.engine)
    }
}
