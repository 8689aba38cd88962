/*
 * Click handler that passes the update prompt's APK URL to the install callback.
 */
package com.tornetia.iptv.player.ui

internal class InstallUpdateAction(
    private val onInstallUpdate: (String) -> Unit,
    private val prompt: AppUpdatePrompt
) : () -> Unit {
    override fun invoke() = onInstallUpdate(prompt.apkUrl)
}
