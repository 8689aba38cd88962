/*
 * Two sign-in screens, one for an access code and one for user and password, keep what is typed in
 * remembered states and pass those states to the listener and action objects built for each field
 * and button. Both screens place their fields inside RemotoAppAccessFrame, which draws the
 * provider's background, logo, name and a title from an AppConfig. The access-code screen reads
 * only bootstrapConfig, while the login screen uses bootstrapConfig and falls back to config when
 * it is null. The AppUiState busy flag only chooses the button label.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tornetia.iptv.player.data.AppConfig

/**
 * Activation: the user types the access code the provider gave them.
 */
@Composable
internal fun RemotoAppAccessCodeScreen(state: AppUiState, onSubmitCode: (String) -> Unit) {
    // The code is held with remember, not rememberSaveable, so it survives recomposition but is
    // lost when the activity is recreated.
    val codeState = remember { mutableStateOf("") }
    // With a null bootstrapConfig the frame still shows the title and fields, just without
    // background, logo or name.
    RemotoAppAccessFrame(state.bootstrapConfig, "Ingresa tu código de acceso") {
        // remember keyed on codeState builds the change listener once, because the same state
        // holder is kept across recompositions.
        OutlinedTextField(
            value = codeState.value,
            onValueChange = remember(codeState) { AccessCodeChangeListener(codeState) },
            modifier = Modifier.fillMaxWidth(),
            label = AccessCodeFieldLabel,
            singleLine = true,
        )
        // AccessCodeButtonLabel(state.isBusy) returns a RowScope content, which is then called
        // with the button's own RowScope.
        Button(
            onClick = remember(onSubmitCode, codeState) { AccessCodeSubmitAction(onSubmitCode, codeState) },
            modifier = Modifier.fillMaxWidth(),
            content = { AccessCodeButtonLabel(state.isBusy)(this) },
        )
    }
}

/**
 * Login with the user and password of the provider's account.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun RemotoAppLoginScreen(state: AppUiState, onSubmitLogin: (String, String) -> Unit) {
    // Like the access code, both texts are kept only across recompositions.
    val userState = remember { mutableStateOf("") }
    val passState = remember { mutableStateOf("") }
    val focusManager = LocalFocusManager.current
    // bringIntoView is a suspend call, so the focus listener of the password field is given this
    // scope to start it from a plain callback.
    val scope = rememberCoroutineScope()
    // The requester is remembered so that the modifier it is attached to and PasswordFocusListener
    // refer to the same instance.
    val passwordRequester = remember { BringIntoViewRequester() }
    RemotoAppAccessFrame(state.bootstrapConfig ?: state.config, "Inicia sesión") {
        // On the keyboard's Next key, AccessLoginNextFocusAction receives the focus manager.
        OutlinedTextField(
            value = userState.value,
            onValueChange = remember(userState) { AccessLoginUserChangeListener(userState) },
            modifier = Modifier.fillMaxWidth(),
            label = LoginUserFieldLabel,
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = AccessLoginNextFocusAction(focusManager)),
        )
        // The keyboard may cover the password field; it is scrolled into view when focused.
        OutlinedTextField(
            value = passState.value,
            onValueChange = remember(passState) { PasswordChangeListener(passState) },
            modifier = Modifier
                .fillMaxWidth()
                .bringIntoViewRequester(passwordRequester)
                .onFocusChanged(PasswordFocusListener(scope, passwordRequester)),
            label = LoginPasswordFieldLabel,
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = LoginSubmitAction(focusManager, onSubmitLogin, userState, passState),
            ),
        )
        // The button and the keyboard's Done key are wired to separate action classes, built from
        // the same callback and states.
        Button(
            onClick = remember(onSubmitLogin, userState, passState) {
                // The action is given the state holders, not their current text, and the holders
                // never change, so it is rebuilt only when onSubmitLogin changes.
                LoginButtonAction(onSubmitLogin, userState, passState)
            },
            modifier = Modifier.fillMaxWidth(),
            content = { LoginButtonLabel(state.isBusy)(this) },
        )
    }
}

/**
 * The provider's background, logo and name around a narrow column of fields.
 */
@Composable
private fun RemotoAppAccessFrame(
    config: AppConfig?,
    title: String,
    fields: @Composable ColumnScope.() -> Unit,
) {
    // Box stacks its children in order, so the background is drawn first and the column lies on
    // top of it, centred.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        val backgroundUrl = config?.background?.firstBackgroundUrl.orEmpty()
        if (backgroundUrl.isNotBlank()) {
            // Crop fills the whole screen with the image and cuts off whatever does not fit its
            // aspect ratio.
            AsyncImage(
                model = backgroundUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // widthIn caps the column at 420 dp on wide screens, and verticalScroll lets the fields
        // scroll when the keyboard leaves too little height; the padding comes after the scroll,
        // so it scrolls with the content.
        Column(
            modifier = Modifier
                .widthIn(max = 420.dp)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            val logoUrl = config?.appImage?.appLogo.orEmpty()
            if (logoUrl.isNotBlank()) {
                AsyncImage(model = logoUrl, contentDescription = null, modifier = Modifier.size(96.dp))
            }
            // A name that is null or blank shows no text at all.
            config?.about?.name?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            }
            Text(title, style = MaterialTheme.typography.titleMedium, color = Color(0xFFDDD9E6))
            // The fields run in this column's scope, so the 16 dp spacing applies to each field
            // and button too.
            fields()
        }
    }
}
