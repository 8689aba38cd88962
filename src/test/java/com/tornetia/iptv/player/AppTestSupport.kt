package com.tornetia.iptv.player

import android.content.pm.PackageManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.tornetia.iptv.player.stubs.StandInServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Outer rule for tests that start MainActivity: starts the stand-in server and points the app at it before the
 * activity (and its view model's bootstrap) starts; [tv] makes the device a TV (leanback). Use as
 * `RuleChain.outerRule(standIn).around(composeRule)`.
 */
class StandInRule(private val tv: Boolean = false) : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer.start().pointAppHere()
        // The lifecycle library keeps the first Application in a static factory, which would hand an earlier
        // test's Application (and its stored session) to this test's view model.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
        if (tv) {
            val context = ApplicationProvider.getApplicationContext<android.app.Application>()
            shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        }
    }

    override fun after() = server.stop()
}

const val WAIT_MS = 20_000L

@OptIn(ExperimentalTestApi::class)
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntilAtLeastOneExists(hasText(text, substring = substring), WAIT_MS)

/** Types into the text field whose label is [label]. */
fun ComposeTestRule.typeInto(label: String, value: String) {
    onAllNodes(hasSetTextAction() and hasText(label)).onFirst().performTextInput(value)
}

/** Activation screen: enters [code] and presses "Continuar". */
fun ComposeTestRule.submitCode(code: String = StandInServer.ACCESS_CODE) {
    waitForText("Continuar")
    if (code.isNotEmpty()) typeInto("Código de acceso", code)
    onAllNodes(hasText("Continuar")).onFirst().performClick()
}

/** Login screen: enters the credentials and presses "Ingresar". */
fun ComposeTestRule.submitLogin(user: String = StandInServer.USERNAME, password: String = StandInServer.PASSWORD) {
    waitForText("Ingresar")
    if (user.isNotEmpty()) typeInto("Usuario", user)
    if (password.isNotEmpty()) typeInto("Contraseña", password)
    onAllNodes(hasText("Ingresar")).onFirst().performClick()
}

/** Code, login, and "Ahora no" to the parental setup offer: ends on Home. */
fun ComposeTestRule.activateAndLogin() {
    submitCode()
    submitLogin()
    waitForText("Ahora no")
    onAllNodes(hasText("Ahora no")).onFirst().performClick()
    waitForIdle()
}
