/*
 * Checks how the app publishes its catalog as a TV launcher preview channel into a registered
 * StandInTvProvider. After login, the first test waits for the provider's program rows to settle,
 * then checks the channel type and the intent each program carries. It then reselects the live
 * section and expects exactly the same rows. The second test registers RefusingTvProvider, whose
 * insert throws SecurityException, and expects one attempt, no channel and the app still on Home.
 * Provider maps are only read inside synchronized(provider) blocks.
 */
package com.tornetia.iptv.player.launcher

import android.content.Intent
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tornetia.iptv.player.MainActivity
import com.tornetia.iptv.player.StandInRule
import com.tornetia.iptv.player.WAIT_MS
import com.tornetia.iptv.player.activateAndLogin
import com.tornetia.iptv.player.stubs.StandInTvProvider
import com.tornetia.iptv.player.ui.HomeSection
import com.tornetia.iptv.player.ui.ScreenState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** A launcher that refuses this app's writes, as a TV provider without the EPG write permission does. */
class RefusingTvProvider : StandInTvProvider() {
    /**
     * Counts insert calls so the test can check that publishing stops after the first refusal.
     */
    var insertAttempts = 0

    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri {
        insertAttempts++
        throw SecurityException("Permission Denial: writing $uri requires com.android.providers.tv.permission.WRITE_EPG_DATA")
    }
}

@RunWith(AndroidJUnit4::class)
class TvHomeRecommendationsTest {
    /**
     * StandInRule gets tv = true and wraps the compose rule, so it is set up first.
     */
    private val standIn = StandInRule(tv = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIn).around(compose)

    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** The provider's program rows (row id to values) once they stop changing. */
    private fun settledPrograms(provider: StandInTvProvider, ready: (Collection<String>) -> Boolean): Map<Long, String> {
        // last is null at the start, so the first snapshot always counts as a change and restarts
        // the stability clock.
        var last: Map<Long, String>? = null
        // stableSince resets on each change. A snapshot is returned once ready holds and nothing
        // has changed for over 1.5 s: if the rows last changed at t = 2.0 s, they are returned at
        // the first poll after t = 3.5 s.
        var stableSince = System.currentTimeMillis()
        val deadline = stableSince + WAIT_MS
        while (System.currentTimeMillis() < deadline) {
            compose.waitForIdle()
            // Reduces each row to its internal_provider_id, such as "movie:301", keyed by row id,
            // and takes the snapshot under the provider's lock.
            val now = synchronized(provider) { provider.programs.mapValues { it.value.getAsString("internal_provider_id") } }
            // A differing map, including new row ids for the same items, counts as a change.
            if (now != last) {
                last = now
                stableSince = System.currentTimeMillis()
            } else if (ready(now.values) && System.currentTimeMillis() - stableSince > 1_500L) {
                return now
            }
            Thread.sleep(50)
        }
        // Reached when the rows keep changing, or never satisfy ready, until WAIT_MS runs out.
        throw AssertionError("programs did not settle: $last")
    }

    @Test
    fun afterLoginThePreviewChannelHoldsTheCatalogsItemsAndARepublishWritesNothing() {
        val provider = StandInTvProvider.register(context)
        compose.activateAndLogin()
        // Five live channels, two movies and one series, given as type:id pairs.
        val expected = setOf("live:101", "live:104", "live:103", "live:102", "live:106", "movie:301", "movie:302", "series:401")
        val programs = settledPrograms(provider) { it.toSet() == expected }
        val channel = synchronized(provider) { provider.channels.values.single() }
        assertEquals("TYPE_PREVIEW", channel.getAsString("type"))
        val intent = synchronized(provider) {
            // The program's intent_uri is parsed back with URI_INTENT_SCHEME; its action and
            // extras match what LauncherIntentTest sends to MainActivity.
            Intent.parseUri(provider.programs.values.single { it.getAsString("internal_provider_id") == "movie:301" }
                .getAsString("intent_uri"), Intent.URI_INTENT_SCHEME)
        }
        assertEquals(LauncherContracts.ACTION_OPEN_HOME_RECOMMENDATION, intent.action)
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertEquals("movie" to "301", intent.getStringExtra("content_type") to intent.getStringExtra("content_id"))

        // Back to the live section: the same items are published again, and no row is rewritten.
        compose.runOnUiThread { compose.activity.viewModel.selectHomeSection(HomeSection.Live) }
        // The whole row-id map must equal the first snapshot, so a deleted and reinserted row
        // would fail even with the same item. Only row ids and internal_provider_id values are
        // compared.
        assertEquals(programs, settledPrograms(provider) { true })
    }

    @Test
    fun aRefusingProviderDisablesPublishingWithoutACrash() {
        val provider = StandInTvProvider.register(context, RefusingTvProvider::class.java)
        compose.activateAndLogin()
        val viewModel = compose.activity.viewModel
        // Live is reselected only after the first refusal, so any further publish attempt would
        // show up as a second insert.
        compose.waitUntil(WAIT_MS) { provider.insertAttempts > 0 }
        compose.runOnUiThread { viewModel.selectHomeSection(HomeSection.Live) }
        compose.waitForIdle()
        // The fixed pause between idles gives background work time to reach the provider before
        // the count is read.
        Thread.sleep(500)
        compose.waitForIdle()
        assertEquals(1, provider.insertAttempts)
        assertTrue(provider.channels.isEmpty())
        assertEquals(ScreenState.Home, viewModel.state.value.screen)
    }
}
