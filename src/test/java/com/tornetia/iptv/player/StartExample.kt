package com.tornetia.iptv.player

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tornetia.iptv.player.stubs.StandInServer
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a user meets it here: MainActivity under Robolectric, talking to the stand-in
 * servers. Prints the text on screen once the first screen after loading shows, and saves a
 * screenshot to target/start-screenshot.png. Run: mvn -o -B test -Dtest=StartExample
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    // Started before the rule launches the activity, so the app's first request reaches it.
    private val standIn = StandInServer.start().pointAppHere()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stopStandIn() = standIn.stop()

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun start() {
        rule.waitUntilAtLeastOneExists(
            hasText("Continuar") or hasText("Ingresar") or hasText("En vivo") or hasText("Reintentar"),
            timeoutMillis = 20_000,
        )
        rule.waitForIdle()
        val texts = rule.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
            }
            .filter { it.isNotBlank() }
        println("On screen:\n" + texts.joinToString("\n") { "  $it" })
        val bitmap = rule.onAllNodes(isRoot()).onFirst().captureToImage().asAndroidBitmap()
        val out = File("target/start-screenshot.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }
}
