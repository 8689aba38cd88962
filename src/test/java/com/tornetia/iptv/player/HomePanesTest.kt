/*
 * Drives each home pane (live channels, movies, series and platforms) on a phone through
 * MainActivity, with StandInRule starting StandInServer before the compose rule launches the
 * activity. Every test first calls activateAndLogin to reach Home. It then clicks, searches and
 * scrolls through small helpers that wait up to WAIT_MS for a node before acting and settle the UI
 * afterwards. Assertions read the view model's latest state through the state getter. awaitPlayer
 * also checks the server's request log, so a playback test passes only once the expected stream
 * path was requested.
 */
package com.tornetia.iptv.player

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tornetia.iptv.player.ui.ScreenState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The home panes' jobs on a phone, through MainActivity against the stand-in server. */
@RunWith(AndroidJUnit4::class)
class HomePanesTest {
    /**
     * Must be the outer rule: its before() has to run ahead of the compose rule, which launches
     * MainActivity and so starts the view model's bootstrap.
     */
    private val standIn = StandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * RuleChain runs standIn.before, then the activity launch, then the test, then the activity
     * teardown, and only then stops the server.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * A getter, not a stored value: each read returns the view model's current state, so the
     * lambdas passed to waitUntil see updates as they arrive.
     */
    private val state get() = compose.activity.viewModel.state.value

    /**
     * Waits until at least one node matches, clicks the first match, then waits for idle, so the
     * next step sees the state the click produced.
     */
    private fun click(matcher: SemanticsMatcher) {
        compose.waitUntil(WAIT_MS) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher).onFirst().performClick()
        compose.waitForIdle()
    }

    /**
     * Adding hasClickAction keeps a plain label with the same words, such as a heading, from being
     * clicked instead of the button.
     */
    private fun click(text: String) = click(hasText(text) and hasClickAction())

    /** Scrolls the pane's vertical list until a node matching [matcher] shows. */
    private fun reveal(matcher: SemanticsMatcher) {
        // The idle wait lets a new filter or search recompose the list before scrolling, so the
        // scroll runs over the current items.
        compose.waitForIdle()
        paneList().performScrollToNode(matcher)
    }

    /**
     * Matches vertical lists only: the node must both scroll by index and define a vertical scroll
     * range. onLast takes the last such list in tree order, which these tests treat as the pane's
     * own list.
     */
    private fun paneList() =
        compose.onAllNodes(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).onLast()

    /**
     * A single snapshot with no wait, meant for use inside waitUntil conditions and for absence
     * checks.
     */
    private fun exists(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /**
     * performTextInput adds to whatever the field already holds, so each test types its query
     * once.
     */
    private fun search(placeholder: String, query: String) =
        compose.onAllNodes(hasSetTextAction() and hasText(placeholder)).onFirst().performTextInput(query)

    /** Waits for the player and for the stand-in to be asked for [streamPath]. */
    private fun awaitPlayer(streamPath: String): ScreenState.Player {
        // Both conditions must hold together. The prefix ends with a dot for live streams, so
        // "/live/demo/demo-pass/102." matches a request for 102.ts or 102.m3u8 alike.
        compose.waitUntil(WAIT_MS) {
            state.screen is ScreenState.Player && standIn.server.requests.any { it.startsWith("GET $streamPath") }
        }
        // This line runs only after the wait succeeded, so the screen is known to be a Player
        // here.
        return state.screen as ScreenState.Player
    }

    @Test
    fun liveCategoryQueryAndChannel() {
        compose.activateAndLogin()
        click(hasText("Canales:", substring = true) and hasClickAction())
        click("Noticias")
        compose.waitForText("Canales: Noticias")
        // Choosing Noticias in the chooser stores its category id, 10, in the view model.
        assertEquals("10", state.selectedLiveCategoryId)
        reveal(hasText("ID 101"))
        search("Buscar canal o stream id", "MUNDO")
        // Waits for channel 101 to drop out before looking for 102, so the later click lands on
        // the filtered list.
        compose.waitUntil(WAIT_MS) { !exists(hasText("ID 101")) }
        reveal(hasText("ID 102"))
        click(hasText("ID 102"))
        assertEquals("102", awaitPlayer("/live/demo/demo-pass/102.").streamId)
    }

    @Test
    fun moviesCategoryWholeCatalogSearchAndMovie() {
        compose.activateAndLogin()
        click("Películas")
        click(hasText("Películas:", substring = true) and hasClickAction())
        click("Familia")
        compose.waitForText("Películas: Familia")
        compose.waitForText("Volar Alto")
        // Matrix is not in Familia: the search reaches it through the whole catalog, and drops Volar Alto.
        search("Buscar película", "matrix")
        // Also waits for movieSearchLoading to be false, so the assertions below run on the
        // finished whole-catalog result and not on a partial one.
        compose.waitUntil(WAIT_MS) { exists(hasText("Matrix")) && !state.movieSearchLoading }
        reveal(hasText("Catálogo"))
        assertFalse(exists(hasText("Volar Alto", substring = true)))
        // The search results pushed the hero down; scrolling back to index 0 lets reveal find its
        // "Reproducir" button.
        paneList().performScrollToIndex(0)
        reveal(hasText("Reproducir"))
        click("Reproducir")
        assertEquals("301", awaitPlayer("/movie/demo/demo-pass/301.mkv").movieStreamId)
    }

    @Test
    @Config(qualifiers = TALL_PHONE)
    fun moviesTrailer() {
        compose.activateAndLogin()
        click("Películas")
        click("Trailer")
        // Pressing Trailer switches the screen state instead of starting the player, and the
        // trailer's title is carried in that state.
        compose.waitUntil(WAIT_MS) { state.screen is ScreenState.Trailer }
        assertEquals("Trailer oficial", (state.screen as ScreenState.Trailer).title)
    }

    @Test
    @Config(qualifiers = TALL_PHONE)
    fun seriesSeasonAndEpisode() {
        compose.activateAndLogin()
        click("Series")
        compose.waitForText("Casa de Papel")
        click("Episodios")
        click("Temporada 2")
        compose.waitForText("Regreso", substring = true)
        // Season 2 lists the episode whose title contains "Plan"; the awaited path shows it is
        // episode 4011.
        click(hasText("Plan", substring = true) and hasClickAction())
        val player = awaitPlayer("/series/demo/demo-pass/4011.mkv")
        assertEquals("401" to "4011", player.seriesId to player.episodeId)
    }

    @Test
    @Config(qualifiers = TALL_PHONE)
    fun platformsGroupFilterAndItem() {
        compose.activateAndLogin()
        click("Plataformas")
        // Netflix holds the series of its categories 300 and 301; Infantil shares 301; 353 is a movie-only id.
        compose.waitUntil(WAIT_MS) { exists(hasContentDescription("Netflix") and hasText("2")) }
        // The count of 1 belongs to the group that shares a single category.
        compose.waitForText("1")
        click(hasContentDescription("Netflix") and hasClickAction())
        reveal(hasText("2 títulos"))
        click("Filtros")
        // The ★ 7+ rating filter leaves one of the group's two titles.
        click("★ 7+")
        compose.waitForText("1 resultados")
        click(hasContentDescription("Cerrar") and hasClickAction())
        // After the dialog closes, the pane still shows 1 title, so the filter outlives the
        // dialog.
        compose.waitForText("1 títulos")
        click(hasText("Mundo Oscuro") and hasClickAction())
        // Opening a series title from a platform opens the episode picker for that series (410)
        // rather than the player.
        compose.waitUntil(WAIT_MS) { state.episodePickerSeriesId == "410" }
        compose.waitForText("Apagon", substring = true)
    }
}

/** A common phone's screen, where the pane's hero and dialogs fit whole. */
private const val TALL_PHONE = "w411dp-h891dp"
