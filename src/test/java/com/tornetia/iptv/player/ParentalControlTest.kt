package com.tornetia.iptv.player

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** Parental control: the PIN offered after login, the adult category behind it, the manager and lock. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class ParentalControlTest {
    private val standIn = StandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(standIn).around(compose)

    private val state get() = compose.activity.viewModel.state.value

    @Test
    fun loginOfferCreatesThePinAndTheManagerBlocksACategory() {
        createPinFromLoginOffer()
        // "Adultos" is blocked from the start; "Deportes" is blocked here, and its channels go.
        categorySwitch("Adultos").assertIsOn()
        categorySwitch("Deportes").assertIsOff().performClick()
        categorySwitch("Deportes").assertIsOn()
        assertTrue(state.parentalHasPin)
        assertTrue("11" in state.parentalBlockedLiveCategoryIds)
        assertTrue(state.visibleChannels.none { it.categoryId == "11" })
    }

    @Test
    fun adultCategoryAsksForThePinUntilLockedAgain() {
        createPinFromLoginOffer()
        pressInManager("Cerrar")
        openLiveCategory("Adultos")
        compose.waitForText("Ingresa el PIN")
        compose.waitForText("Intentos restantes: 5")
        enterPin("0000")
        compose.waitForText("PIN incorrecto. Intentos restantes: 4")
        enterPin("1234")
        // The channel grid starts below the fold of the small screen: "Noche" is scrolled to.
        compose.waitUntil(WAIT_MS) { state.visibleChannels.any { it.name == "Noche" } }
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("Noche"))
        // Unlocked, "Control parental" opens the manager directly; locking hides the channel again.
        compose.onAllNodes(hasText("Control parental")).onFirst().performClick()
        compose.waitForText("Bloquear ahora")
        pressInManager("Bloquear ahora")
        compose.waitUntilDoesNotExist(hasText("Noche"), WAIT_MS)
        assertFalse(state.parentalUnlocked)
    }

    /** Code, login, "Configurar PIN", the PIN 1234 twice: ends in the manager. */
    private fun createPinFromLoginOffer() {
        compose.submitCode()
        compose.submitLogin()
        compose.waitForText("Configurar PIN")
        compose.onAllNodes(hasText("Configurar PIN")).onFirst().performClick()
        compose.waitForText("Crea un PIN")
        enterPin("1234")
        compose.waitForText("Confirma el PIN")
        enterPin("1234")
        compose.waitForText("Bloquear ahora")
    }

    /**
     * The manager's buttons sit at the foot of a dialog taller than Robolectric's 470dp-high screen,
     * where a touch does not reach them; their click action is run instead.
     */
    private fun pressInManager(label: String) {
        compose.onNode(hasText(label) and hasClickAction() and hasAnyAncestor(isDialog()))
            .performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun enterPin(pin: String) {
        compose.onAllNodes(hasSetTextAction() and hasText("PIN")).onFirst().performTextInput(pin)
        compose.onAllNodes(hasText("Aceptar")).onFirst().performClick()
    }

    /** The manager's switch of the live category [name] (its rows are not nodes of their own). */
    private fun categorySwitch(name: String) = compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))
        .get(state.preparedData!!.liveCategories.indexOfFirst { it.categoryName == name })

    private fun openLiveCategory(name: String) {
        compose.onAllNodes(hasText("Canales", substring = true)).onFirst().performClick()
        compose.waitForText("Categorías Canales")
        compose.onAllNodes(hasText(name) and hasAnyAncestor(isDialog())).onFirst().performClick()
    }
}
