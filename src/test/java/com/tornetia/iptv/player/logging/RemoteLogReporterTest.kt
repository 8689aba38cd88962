package com.tornetia.iptv.player.logging

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tornetia.iptv.player.stubs.StandInServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RemoteLogReporterTest {
    @Test
    fun warningsReachTheConfiguredEndpointWithCredentialsMasked() {
        val server = StandInServer.start().pointAppHere()
        try {
            RemoteLogReporter.reportWarning("Player", "fallo http://h/live/demo/demo-pass/1.ts?username=demo&x=1")
            val deadline = System.currentTimeMillis() + 5_000L
            while (server.logPosts.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
            val message = JSONObject(server.logPosts.single()).getString("message")
            assertEquals("fallo http://h/live/U/P/1.ts?username=***&x=1", message)
        } finally {
            server.stop()
        }
    }
}
