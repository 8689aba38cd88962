package com.tornetia.iptv.player

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** A config whose version is above this build's offers the update; installing opens its link. */
@RunWith(AndroidJUnit4::class)
class UpdatePromptTest {
    private val standIn = StandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test
    fun newerVersionIsOfferedAndInstallOpensItsLink() {
        // The stand-in's config for this code carries version code 24, name 1.4.0.
        compose.submitCode("REMOTO-V24")
        compose.submitLogin()
        compose.waitForText("Actualización disponible")
        compose.waitForText("Versión 1.4.0")
        compose.waitForText("Hay una nueva versión disponible: 1.4.0")
        compose.onAllNodes(hasText("Actualizar")).onFirst().performClick()
        compose.waitForIdle()
        val started = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // This build prefers the store/web link to the APK (BuildConfig.ALLOW_REMOTE_APK_UPDATES).
        assertEquals("${standIn.server.baseUrl}/download", started.dataString)
    }
}
