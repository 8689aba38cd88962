/*
 * Checks that warnings and AppLog errors are posted to the log endpoint of a StandInServer with
 * credentials masked. The two path segments after live/ or movie/ become U and P, and username or
 * password query values become ***. The second test also checks that a BufferLow warning repeated
 * within its window is posted only once. Posting happens off the test thread, so each test polls
 * server.logPosts against a 5 s deadline.
 */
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
            // single() fails if nothing arrived or if more than one post was made.
            val message = JSONObject(server.logPosts.single()).getString("message")
            assertEquals("fallo http://h/live/U/P/1.ts?username=***&x=1", message)
        } finally {
            server.stop()
        }
    }

    @Test
    fun appLogErrorsAreSentMaskedAndARepeatedWarningOnceInItsWindow() {
        val server = StandInServer.start().pointAppHere()
        try {
            AppLog.e("PlayerOpen", "no abre http://h:8080/movie/demo/demo-pass/301.mkv?password=demo-pass")
            // The same warning with another number, within its 60 s window.
            AppLog.w("BufferLow", "buffer bajo 12 ms")
            AppLog.w("BufferLow", "buffer bajo 34 ms")
            val deadline = System.currentTimeMillis() + 5_000L
            while (server.logPosts.size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
            // The half-second pause gives a wrongly posted repeat warning time to arrive before
            // the list is read.
            Thread.sleep(500)
            val posts = server.logPosts.map(::JSONObject)
            val error = posts.single { it.getString("tag") == "PlayerOpen" }
            assertEquals("error" to "no abre http://h:8080/movie/U/P/301.mkv?password=***", error.getString("level") to error.getString("message"))
            // Only the first BufferLow message is posted, even though the two texts differ in
            // their number.
            assertEquals(listOf("buffer bajo 12 ms"), posts.filter { it.getString("tag") == "BufferLow" }.map { it.getString("message") })
        } finally {
            server.stop()
        }
    }
}
