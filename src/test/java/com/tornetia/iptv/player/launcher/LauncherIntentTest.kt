/*
 * Drives MainActivity with launcher recommendation intents and checks that the player opens on the
 * requested item. A first launch logs in through activateAndLogin so that a session is stored. A
 * second launch then carries a movie intent, and a new intent delivered to that same running
 * activity carries a live channel. Both waits poll the AppViewModel state while idling the
 * Robolectric main looper.
 */
package com.tornetia.iptv.player.launcher

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.tornetia.iptv.player.MainActivity
import com.tornetia.iptv.player.StandInRule
import com.tornetia.iptv.player.WAIT_MS
import com.tornetia.iptv.player.activateAndLogin
import com.tornetia.iptv.player.ui.AppViewModel
import com.tornetia.iptv.player.ui.ScreenState
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class LauncherIntentTest {
    private val standIn = StandInRule()
    private val compose = createEmptyComposeRule()

    /**
     * StandInRule is the outer rule, so it is set up before the compose rule and torn down after
     * it.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * Builds the explicit intent a launcher program carries: the recommendation action plus the
     * content type and content id extras.
     */
    private fun launcherIntent(type: String, id: String) =
        Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .setAction(LauncherContracts.ACTION_OPEN_HOME_RECOMMENDATION)
            .putExtra(LauncherContracts.EXTRA_CONTENT_TYPE, type)
            .putExtra(LauncherContracts.EXTRA_CONTENT_ID, id)

    /** Runs the main looper (the second activity's coroutines resume there) until the player shows [playing]. */
    private fun awaitScreen(viewModel: AppViewModel, playing: (ScreenState.Player) -> Boolean) {
        val deadline = System.currentTimeMillis() + WAIT_MS
        // A screen that is not a player, or a player the predicate rejects, gives null or false,
        // so the loop continues until the predicate returns true.
        while ((viewModel.state.value.screen as? ScreenState.Player)?.let(playing) != true) {
            // On timeout the failure message shows the screen actually reached, such as a login or
            // error screen.
            if (System.currentTimeMillis() > deadline) fail("player not opened: ${viewModel.state.value.screen}")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun launcherIntentsForAMovieAndAChannelOpenThePlayerOnThem() {
        // This first scenario is closed once logged in, and the cold start below depends on the
        // session it stored.
        ActivityScenario.launch(MainActivity::class.java).use { compose.activateAndLogin() }
        // With the stored session, a cold start from the launcher's movie program opens the movie...
        ActivityScenario.launch<MainActivity>(launcherIntent(LauncherContracts.TYPE_MOVIE, "301")).use { scenario ->
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            val viewModel: AppViewModel = activity.viewModel
            awaitScreen(viewModel) { it.movieStreamId == "301" }
            // ...and a live channel's program reaching the running activity opens the channel.
            InstrumentationRegistry.getInstrumentation().runOnMainSync {
                InstrumentationRegistry.getInstrumentation()
                    .callActivityOnNewIntent(activity, launcherIntent(LauncherContracts.TYPE_LIVE, "103"))
            }
            awaitScreen(viewModel) { it.isLive && it.streamId == "103" }
        }
    }
}
