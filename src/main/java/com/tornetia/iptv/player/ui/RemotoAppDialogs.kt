package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.tornetia.iptv.player.ui.theme.LX

/**
 * An error or notice from the view model; closing it clears the message.
 */
@Composable
internal fun RemotoAppMessageDialog(message: String, onClearMessage: () -> Unit) {
    AlertDialog(
        onDismissRequest = onClearMessage,
        confirmButton = { TextButton(onClick = onClearMessage, content = AcceptButtonLabel) },
        text = { Text(message) },
    )
}

/**
 * Asks whether a movie or episode with a saved position continues there or starts over.
 */
@Composable
internal fun RemotoAppPlaybackResumeDialog(
    prompt: PlaybackResumePrompt,
    onContinue: () -> Unit,
    onRestart: () -> Unit,
    onDismiss: () -> Unit,
) {
    val totalSeconds = prompt.positionMs / 1000
    val position = "%d:%02d".format(totalSeconds / 60, totalSeconds % 60)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Row {
                TextButton(onClick = onRestart, content = ResumeRestartButtonLabel)
                TextButton(onClick = onContinue, content = ResumeContinueButtonLabel)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = CancelButtonLabel) },
        title = { Text(prompt.title) },
        text = { Text("Te quedaste en $position. ¿Quieres continuar?") },
    )
}

/**
 * Offered once after login: set up a parental PIN now, or skip for this session.
 */
@Composable
internal fun RemotoAppParentalSetupDialog(onStart: () -> Unit, onSkip: () -> Unit) {
    AlertDialog(
        onDismissRequest = onSkip,
        confirmButton = { TextButton(onClick = onStart, content = SetUpPinButtonLabel) },
        dismissButton = { TextButton(onClick = onSkip, content = SkipParentalSetupButtonLabel) },
        title = ParentalSetupTitle,
        text = ParentalSetupText,
    )
}

/**
 * The 4-digit PIN entry for creating, confirming or checking the parental PIN. The field starts
 * empty for every new prompt, so a wrong PIN is not left behind.
 */
@Composable
internal fun RemotoAppParentalPinDialog(
    prompt: ParentalPrompt,
    onSubmitPin: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val pinState = remember(prompt) { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onSubmitPin(pinState.value) }, content = AcceptButtonLabel) },
        dismissButton = { TextButton(onClick = onDismiss, content = CancelButtonLabel) },
        title = {
            Text(
                when (prompt.mode) {
                    ParentalPromptMode.Create -> "Crea un PIN"
                    ParentalPromptMode.Confirm -> "Confirma el PIN"
                    ParentalPromptMode.Verify -> "Ingresa el PIN"
                }
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(prompt.categoryName, fontWeight = FontWeight.Bold)
                if (prompt.description.isNotBlank()) Text(prompt.description)
                OutlinedTextField(
                    value = pinState.value,
                    onValueChange = { pinState.value = it },
                    label = ParentalPinFieldLabel,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
                prompt.errorMessage?.let { Text(it, color = LX.acento) }
                if (prompt.attemptsLeft > 0) {
                    Text("Intentos restantes: ${prompt.attemptsLeft}", color = LX.textoApagado)
                }
            }
        },
    )
}

/**
 * Blocks or unblocks categories per section; each switch shows whether the category is blocked.
 */
@Composable
internal fun RemotoAppParentalManagerDialog(
    state: AppUiState,
    onSelectSection: (HomeSection) -> Unit,
    onSetCategoryBlocked: (HomeSection, String, Boolean) -> Unit,
    onLock: () -> Unit,
    onDismiss: () -> Unit,
) {
    val data = state.preparedData
    // Platforms has no categories of its own.
    val sections = listOf(HomeSection.Live, HomeSection.Movies, HomeSection.Series)
    val section = state.parentalManagerSection
    val categories = when (section) {
        HomeSection.Live -> data?.liveCategories
        HomeSection.Movies -> data?.movieCategories
        HomeSection.Series -> data?.tvShowCategories
        HomeSection.Platforms -> null
    }.orEmpty()
    val blocked = when (section) {
        HomeSection.Live -> state.parentalBlockedLiveCategoryIds
        HomeSection.Movies -> state.parentalBlockedMovieCategoryIds
        HomeSection.Series -> state.parentalBlockedSeriesCategoryIds
        HomeSection.Platforms -> emptySet()
    }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp), color = LX.superficie) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Control parental", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                TabRow(selectedTabIndex = sections.indexOf(section).coerceAtLeast(0)) {
                    sections.forEach { tab ->
                        Tab(
                            selected = tab == section,
                            onClick = { onSelectSection(tab) },
                            text = { Text(homeSectionLabel(tab)) },
                        )
                    }
                }
                LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp)) {
                    items(categories, key = { it.categoryId }) { category ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(category.categoryName, modifier = Modifier.weight(1f))
                            Switch(
                                checked = category.categoryId in blocked,
                                onCheckedChange = { onSetCategoryBlocked(section, category.categoryId, it) },
                            )
                        }
                    }
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onLock, content = LockParentalButtonLabel)
                    TextButton(onClick = onDismiss, content = ParentalManagerCloseButtonLabel)
                }
            }
        }
    }
}

/**
 * A newer version is out. A forced update cannot be put off: the dialog has no "later" and
 * ignores dismissal.
 */
@Composable
internal fun RemotoAppUpdateDialog(
    prompt: AppUpdatePrompt,
    onInstallUpdate: (String) -> Unit,
    onDismissUpdatePrompt: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = if (prompt.force) NoOp else onDismissUpdatePrompt,
        confirmButton = {
            TextButton(
                onClick = remember(onInstallUpdate, prompt) { InstallUpdateAction(onInstallUpdate, prompt) },
                content = UpdateButtonLabel,
            )
        },
        dismissButton = if (prompt.force) null else {
            { TextButton(onClick = onDismissUpdatePrompt, content = UpdateLaterButtonLabel) }
        },
        title = UpdateDialogTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Versión ${prompt.versionName}", fontWeight = FontWeight.Bold)
                if (prompt.message.isNotBlank()) Text(prompt.message, color = Color(0xFFDDD9E6))
            }
        },
    )
}

/**
 * Asks before logging out.
 */
@Composable
internal fun RemotoAppLogoutDialog(onLogout: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onLogout, content = LogoutButtonLabel) },
        dismissButton = { TextButton(onClick = onDismiss, content = CancelButtonLabel) },
        title = LogoutDialogTitle,
        text = LogoutDialogText,
    )
}
