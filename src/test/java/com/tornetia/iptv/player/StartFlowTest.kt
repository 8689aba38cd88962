/*
 * Checks the app's first screens through MainActivity against StandInServer: validation messages
 * on the activation and login forms, landing on Home's live section, and logout. Each error
 * appears in a message dialog. dismissMessage waits for it, closes it and waits for it to vanish,
 * so the next input reaches the form. Second attempts use performTextReplacement instead of
 * typeInto, because performTextInput would add to the rejected text still in the field.
 */
package com.tornetia.iptv.player

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tornetia.iptv.player.data.AppPreferences
import com.tornetia.iptv.player.stubs.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** The start of the app through MainActivity: activation, login, home, messages and logout. */
@RunWith(AndroidJUnit4::class)
class StartFlowTest {
    /**
     * Outer rule, so the server is up and the app points at it before the activity's bootstrap
     * begins.
     */
    private val standIn = StandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test
    fun activationTakesOnlyAValidCodeToLogin() {
        compose.waitForText("Ingresa tu código de acceso")
        // An empty code skips typing, so Continuar is pressed on an empty field.
        compose.submitCode("")
        compose.dismissMessage("Ingresa un codigo valido")
        compose.submitCode("NO-EXISTE")
        compose.dismissMessage("Codigo invalido")
        // The field still holds "NO-EXISTE"; replacing its text leaves only the valid code.
        compose.onAllNodes(hasSetTextAction() and hasText("Código de acceso")).onFirst()
            .performTextReplacement(StandInServer.ACCESS_CODE)
        compose.onAllNodes(hasText("Continuar")).onFirst().performClick()
        compose.waitForText("Inicia sesión")
    }

    @Test
    fun loginOpensHomeOnTheLiveSectionWithItsChannels() {
        compose.submitCode()
        // An empty password skips typing it, so only the user name is entered.
        compose.submitLogin(password = "")
        compose.dismissMessage("Ingresa usuario y clave")
        // The password field is empty at this point, so typing is enough; "mala" is a wrong
        // password.
        compose.typeInto("Contraseña", "mala")
        compose.onAllNodes(hasText("Ingresar")).onFirst().performClick()
        compose.dismissMessage("No se pudo iniciar sesion")
        compose.onAllNodes(hasSetTextAction() and hasText("Contraseña")).onFirst()
            .performTextReplacement(StandInServer.PASSWORD)
        compose.onAllNodes(hasText("Ingresar")).onFirst().performClick()
        compose.waitForText("Ahora no")
        // Declines the parental PIN offer that follows a successful login.
        compose.onAllNodes(hasText("Ahora no")).onFirst().performClick()
        compose.waitForText("Noticias 24")
        compose.onNode(hasText("En vivo") and isSelected()).assertExists()
        // The stand-in's version code is this build's (23): no update is offered.
        compose.onNode(hasText("Actualización disponible")).assertDoesNotExist()
    }

    @Test
    fun logoutGoesBackToLoginKeepingTheCode() {
        compose.activateAndLogin()
        // The first match is Home's logout button; it only opens a confirmation dialog.
        compose.onAllNodes(hasText("Cerrar sesión")).onFirst().performClick()
        compose.waitForText("¿Quieres cerrar la sesión en este dispositivo?")
        // Limited to the clickable node inside the dialog, so the confirm button is pressed and
        // not Home's button with the same label.
        compose.onNode(hasText("Cerrar sesión") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        compose.waitForText("Inicia sesión")
        // Logout clears the session but keeps the stored access code, so the login screen follows
        // without a new activation.
        assertEquals(StandInServer.ACCESS_CODE, AppPreferences(compose.activity).accessCode)
        compose.submitLogin()
        compose.waitForText("Ahora no")
    }
}

/** Waits for the message dialog showing [text], closes it with "Aceptar" and checks it is gone. */
@OptIn(ExperimentalTestApi::class)
fun ComposeTestRule.dismissMessage(text: String) {
    // The dialog's Aceptar is pressed only after the text shows, and the final wait keeps later
    // steps from reaching the form while the dialog is still closing.
    waitForText(text)
    onAllNodes(hasText("Aceptar")).onFirst().performClick()
    waitUntilDoesNotExist(hasText(text), WAIT_MS)
}
