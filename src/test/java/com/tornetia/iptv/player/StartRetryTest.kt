/*
 * Starts MainActivity with its config URL pointed at a loopback port that nobody listens on, so
 * bootstrap fails and the retry screen shows. It then points the app back at StandInServer and
 * presses Reintentar to reach activation. The chain order matters: standIn sets up the server
 * first, refusedConfig then overrides the config URL, and only after that does the compose rule
 * launch the activity.
 */
package com.tornetia.iptv.player

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tornetia.iptv.player.data.ServiceSettings
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** A start whose configuration backend refuses the connection, then the retry once it answers. */
@RunWith(AndroidJUnit4::class)
class StartRetryTest {
    private val standIn = StandInRule()

    // Points the config at a port nobody listens on, before the activity starts.
    private val refusedConfig = object : ExternalResource() {
        override fun before() {
            // Binding to port 0 gets a free port from the system; use closes the socket right
            // away, so connections to that port are refused.
            val closedPort = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
            ServiceSettings.configUrl = "http://127.0.0.1:$closedPort/config"
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(standIn).around(refusedConfig).around(compose)

    @Test
    fun retryAfterAFailedStartReachesActivation() {
        compose.waitForText("Reintentar")
        compose.waitForText("No se pudo cargar la configuracion")
        // Points the app at the running server again before the retry, so the second bootstrap can
        // load the config.
        standIn.server.pointAppHere()
        compose.onAllNodes(hasText("Reintentar")).onFirst().performClick()
        compose.waitForText("Ingresa tu código de acceso")
    }
}
