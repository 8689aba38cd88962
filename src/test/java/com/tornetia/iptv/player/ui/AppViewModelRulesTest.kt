/*
 * Exercises AppViewModel rules directly against a StandInServer that is started in @Before and
 * stopped in @After. The await helper idles the Robolectric main looper and polls state until a
 * predicate holds, and login walks through bootstrap config, access code and credentials in that
 * order. The tests cover parental PIN creation, verification and lockout, resume prompts,
 * next-episode chaining across seasons, player recommendation fallbacks, launcher target
 * normalisation and update prompts. Many state changes are asserted right after the call, so those
 * settle before the method returns; catalog loads and launcher opens are awaited instead.
 */
package com.tornetia.iptv.player.ui

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tornetia.iptv.player.WAIT_MS
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.stubs.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Rules and branches of AppViewModel that the MainActivity job tests don't reach: the view model as the app
 * creates it, against the stand-in servers.
 */
@RunWith(AndroidJUnit4::class)
class AppViewModelRulesTest {
    private lateinit var server: StandInServer
    private lateinit var viewModel: AppViewModel

    @Before
    fun start() {
        server = StandInServer.start().pointAppHere()
        // A new view model is built on the application context for each test, so in-memory state
        // does not carry from one test to the next.
        viewModel = AppViewModel(ApplicationProvider.getApplicationContext())
    }

    @After
    fun stop() = server.stop()

    /** Runs the main looper (where the view model's coroutines resume) until [condition] holds. */
    private fun await(what: String, condition: (AppUiState) -> Boolean): AppUiState {
        val deadline = System.currentTimeMillis() + WAIT_MS
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val current = viewModel.state.value
            if (condition(current)) return current
            // On timeout the failure message reports the screen and message at the deadline.
            if (System.currentTimeMillis() > deadline) fail("no $what: screen=${current.screen} message=${current.message}")
            Thread.sleep(10)
        }
    }

    private fun login(code: String = StandInServer.ACCESS_CODE): AppUiState {
        // The code is submitted only once bootstrap config is loaded and nothing is busy, and the
        // credentials only once the login screen is idle.
        await("bootstrap config") { it.bootstrapConfig != null && !it.isBusy }
        viewModel.submitCode(code)
        await("login screen") { it.screen == ScreenState.Login && !it.isBusy }
        viewModel.submitLogin(StandInServer.USERNAME, StandInServer.PASSWORD)
        // Returns the first state in which auth is set and the screen has left Login.
        return await("session") { it.auth != null && it.screen != ScreenState.Login }
    }

    /**
     * The cast throws if the current screen is not a player, which fails the test.
     */
    private fun player() = viewModel.state.value.screen as ScreenState.Player

    @Test
    fun adultCategoryNeedsAConfirmedPinAndLocksAgain() {
        login()
        // "Adultos" carries an adult marker, so it is blocked without any setup.
        assertTrue("12" in viewModel.state.value.parentalBlockedLiveCategoryIds)
        viewModel.selectLiveCategory("12")
        assertEquals(ParentalPromptMode.Create to "Adultos", viewModel.state.value.parentalPrompt!!.let { it.mode to it.categoryName })
        // A two-digit PIN is rejected. Then 1234 moves the prompt to Confirm, and 4321 does not
        // match, so the prompt goes back to Create with an error.
        viewModel.submitParentalPin("12")
        assertEquals("El PIN debe tener 4 dígitos.", viewModel.state.value.parentalPrompt!!.errorMessage)
        viewModel.submitParentalPin("1234")
        assertEquals(ParentalPromptMode.Confirm, viewModel.state.value.parentalPrompt!!.mode)
        viewModel.submitParentalPin("4321")
        val mismatch = viewModel.state.value.parentalPrompt!!
        assertEquals(ParentalPromptMode.Create, mismatch.mode)
        assertEquals("Los PIN no coinciden. Intenta de nuevo.", mismatch.errorMessage)

        // Create and then Confirm with the same PIN stores it, unlocks the session and completes
        // the pending selection of category 12, which shows channel 105.
        viewModel.submitParentalPin("1234")
        viewModel.submitParentalPin("1234")
        val unlocked = viewModel.state.value
        assertTrue(unlocked.parentalHasPin && unlocked.parentalUnlocked && unlocked.parentalPrompt == null)
        assertEquals("12", unlocked.selectedLiveCategoryId)
        assertEquals(listOf("105"), unlocked.visibleChannels.map { it.streamId })

        // Locking the session empties the visible channels. The next selection asks to Verify,
        // with 5 attempts.
        viewModel.lockParentalSession()
        assertFalse(viewModel.state.value.parentalUnlocked)
        assertTrue(viewModel.state.value.visibleChannels.isEmpty())
        viewModel.selectLiveCategory("12")
        assertEquals(ParentalPromptMode.Verify to 5, viewModel.state.value.parentalPrompt!!.let { it.mode to it.attemptsLeft })
        viewModel.submitParentalPin("0000")
        assertEquals("PIN incorrecto. Intentos restantes: 4", viewModel.state.value.parentalPrompt!!.errorMessage)
        // After one wrong try, 12a34 still unlocks with the stored PIN 1234.
        viewModel.submitParentalPin("12a34")
        assertTrue(viewModel.state.value.parentalUnlocked)
        assertEquals(listOf("105"), viewModel.state.value.visibleChannels.map { it.streamId })
    }

    @Test
    fun fiveWrongPinsLockPinEntryForSixtySeconds() {
        val home = login()
        // A PIN created from the login prompt opens the parental manager but leaves the session
        // locked.
        viewModel.startParentalSetupFromLoginPrompt()
        viewModel.submitParentalPin("1234")
        viewModel.submitParentalPin("1234")
        assertTrue(viewModel.state.value.parentalManagerVisible)
        assertFalse(viewModel.state.value.parentalUnlocked)

        // Opening channel 105 asks for the PIN. Four wrong tries leave 1 attempt, and the fifth
        // closes the prompt and starts a 60 s lockout.
        viewModel.openLiveChannel(home.preparedData!!.liveChannels.first { it.streamId == "105" })
        repeat(4) { viewModel.submitParentalPin("9999") }
        assertEquals(1, viewModel.state.value.parentalPrompt!!.attemptsLeft)
        viewModel.submitParentalPin("9999")
        assertNull(viewModel.state.value.parentalPrompt)
        assertEquals("Demasiados intentos. Espera 60 segundos para volver a intentar.", viewModel.state.value.message)

        // During the lockout, selecting a blocked category shows no prompt, only the seconds left;
        // this is 59 or 60 depending on the time elapsed.
        viewModel.selectLiveCategory("12")
        assertNull(viewModel.state.value.parentalPrompt)
        assertTrue(viewModel.state.value.message!!.matches(Regex("Espera (59|60) segundos para volver a intentar.")))
        assertEquals(ScreenState.Home, viewModel.state.value.screen)
    }

    @Test
    fun manualBlocksAndAdultNamesAskForThePin() {
        login()
        // After blocking "All", the live blocked set is still just the adult category 12.
        viewModel.setParentalCategoryBlocked(HomeSection.Movies, "20", true)
        viewModel.setParentalCategoryBlocked(HomeSection.Live, "All", true)
        assertEquals(setOf("20"), viewModel.state.value.parentalBlockedMovieCategoryIds)
        assertEquals(setOf("12"), viewModel.state.value.parentalBlockedLiveCategoryIds)
        viewModel.selectMovieCategory("20")
        assertEquals("Accion", viewModel.state.value.parentalPrompt!!.categoryName)
        viewModel.dismissParentalPrompt()

        // A title with a marker ("Erótico") is held even in a category nobody blocked.
        viewModel.openMovie(VodItem("990", "Cine Erótico", "21", "", "mp4", ""))
        assertEquals(ScreenState.Home, viewModel.state.value.screen)
        assertEquals(ParentalPromptMode.Create, viewModel.state.value.parentalPrompt!!.mode)
        viewModel.dismissParentalPrompt()

        // Once 20 is unblocked, selecting it goes through with no prompt.
        viewModel.setParentalCategoryBlocked(HomeSection.Movies, "20", false)
        viewModel.selectMovieCategory("20")
        assertNull(viewModel.state.value.parentalPrompt)
        assertEquals("20", viewModel.state.value.selectedMovieCategoryId)
    }

    @Test
    fun resumePromptNeedsFifteenSecondsAndRestartClearsProgress() {
        login()
        val matrix = await("movies") { it.movies.isNotEmpty() }.movies.first { it.streamId == "301" }
        // Saves progress against a 600 s duration, then closes and reopens the movie, as a
        // returning viewer would.
        fun watchUntil(positionMs: Long) {
            viewModel.updatePlayerVodProgress(positionMs, 600_000L, completed = false)
            viewModel.closePlayer()
            viewModel.openMovie(matrix)
        }
        viewModel.openMovie(matrix)
        assertEquals(0L, player().startPositionMs)
        // 14 999 ms is under the threshold: no prompt, and playback starts at 0.
        watchUntil(14_999L)
        assertNull(viewModel.state.value.playbackResumePrompt)
        assertEquals(0L, player().startPositionMs)
        // At exactly 15 000 ms the movie is held on Home, with a prompt giving its name and the
        // saved position.
        watchUntil(15_000L)
        assertEquals(PlaybackResumePrompt("Matrix (1999) [HD]", 15_000L), viewModel.state.value.playbackResumePrompt)
        assertEquals(ScreenState.Home, viewModel.state.value.screen)
        viewModel.continuePlaybackFromPrompt()
        assertEquals("301" to 15_000L, player().let { it.movieStreamId to it.startPositionMs })

        viewModel.closePlayer()
        viewModel.openMovie(matrix)
        // Restarting plays from 0. The next open shows no prompt and goes straight to the player.
        viewModel.restartPlaybackFromPrompt()
        assertEquals(0L, player().startPositionMs)
        viewModel.closePlayer()
        viewModel.openMovie(matrix)
        assertNull(viewModel.state.value.playbackResumePrompt)
        assertEquals("301", player().movieStreamId)
    }

    @Test
    fun nextEpisodeCrossesIntoTheNextSeason() {
        login()
        val series = await("series") { it.series.isNotEmpty() }.series.first { it.seriesId == "401" }
        viewModel.openSeries(series)
        val episodes = await("episode picker") { it.episodePickerSeriesId == "401" }.episodePickerEpisodes
        // Episodes are listed season by season: 4001 to 4003, then 4011 and 4012.
        assertEquals(listOf("4001", "4002", "4003", "4011", "4012"), episodes.map { it.episodeId })

        viewModel.playSeriesEpisodeFromPicker("4003")
        assertEquals("4003", player().episodeId)
        // From the last episode of season 1, the next one is titled Plan and belongs to season 2.
        assertEquals(true to "Plan", viewModel.state.value.let { it.playerHasNextEpisode to it.playerNextEpisodeTitle })
        viewModel.playNextEpisodeFromPlayer()
        await("season 2 episode 1") { (it.screen as? ScreenState.Player)?.episodeId == "4011" }
        assertEquals("Regreso", viewModel.state.value.playerNextEpisodeTitle)
        viewModel.playNextEpisodeFromPlayer()
        val last = await("last episode") { (it.screen as? ScreenState.Player)?.episodeId == "4012" }
        // The final episode of the last season has no next episode.
        assertFalse(last.playerHasNextEpisode)
    }

    @Test
    fun recommendationFallbacks() {
        val home = login()
        val matrix = await("movie metadata") { it.movies.isNotEmpty() && it.movieMetadata.isNotEmpty() }
            .movies.first { it.streamId == "301" }
        // Live: same category first, never the channel playing.
        viewModel.openLiveChannel(home.preparedData!!.liveChannels.first { it.streamId == "101" })
        // Opened on 101, the list starts with 102 from the same category, subtitled with that
        // category.
        val live = viewModel.state.value.playerRecommendations
        assertEquals("live:102" to "TV en vivo • Noticias", live.first().let { it.id to it.subtitle })
        assertTrue(live.none { it.id == "live:101" })
        viewModel.openPlayerRecommendation("live:102")
        assertEquals("102", player().streamId)
        // After switching to 102 and reporting the source down, 101 heads the list, since it is no
        // longer the one playing.
        viewModel.openSourceDownFallbackFromPlayer()
        assertEquals("live:101", viewModel.state.value.playerRecommendations.first().id)

        // Movies: similar titles of the catalog; none for a movie without metadata, none when the source is down.
        viewModel.openMovie(matrix)
        // Movie recommendations appear only after the player opens, so they are awaited.
        val movie = await("movie recommendations") { it.playerRecommendations.isNotEmpty() }.playerRecommendations
        assertTrue(movie.any { it.id == "movie:302" } && movie.none { it.id == "movie:301" })
        viewModel.openSourceDownFallbackFromPlayer()
        assertTrue(viewModel.state.value.playerRecommendations.isEmpty())
        // Movie 303 matches nothing in the metadata, so it plays with an empty recommendation
        // list.
        viewModel.openMovie(VodItem("303", "Sin Coincidencias", "21", "", "mp4", ""))
        assertEquals("303", player().movieStreamId)
        assertTrue(viewModel.state.value.playerRecommendations.isEmpty())
    }

    @Test
    fun launcherTargetsAreNormalised() {
        await("bootstrap config") { it.bootstrapConfig != null }
        // Before any session the target waits, in the "type:id" form with no type.
        viewModel.openLauncherRecommendation("", "vod:301")
        login()
        await("movie from the launcher") { (it.screen as? ScreenState.Player)?.movieStreamId == "301" }
        viewModel.closePlayer()
        // Spaces and case are ignored, so " Channel " with " 103 " opens live channel 103. Below,
        // "tvshow" opens the series episode picker.
        viewModel.openLauncherRecommendation(" Channel ", " 103 ")
        await("channel from the launcher") { (it.screen as? ScreenState.Player)?.streamId == "103" }
        viewModel.openLauncherRecommendation("tvshow", "402")
        await("series from the launcher") { it.episodePickerSeriesId == "402" }
        // An unknown type is ignored with no message, while a known type with an unknown id
        // reports that the content is unavailable.
        viewModel.openLauncherRecommendation("podcast", "1")
        assertNull(viewModel.state.value.message)
        viewModel.openLauncherRecommendation("movie", "999")
        await("unknown content message") { it.message == "Contenido del inicio no disponible." }
    }

    @Test
    fun updateCheckAgainstVersion23AndItsForceFlag() {
        // The default access code gives no update prompt. REMOTO-V24 gives an optional 1.4.0
        // prompt and REMOTO-V25-FORZADA a forced one, both pointing at the server's download path.
        assertNull(login().updatePrompt)
        // Logging out between logins lets login() submit the next access code from the start.
        viewModel.logout()
        val download = "${server.baseUrl}/download"
        assertEquals(
            AppUpdatePrompt("1.4.0", download, force = false, message = "Hay una nueva versión disponible: 1.4.0"),
            login("REMOTO-V24").updatePrompt,
        )
        viewModel.logout()
        assertEquals(
            AppUpdatePrompt("25", download, force = true, message = "Actualiza para continuar"),
            login("REMOTO-V25-FORZADA").updatePrompt,
        )
    }
}
