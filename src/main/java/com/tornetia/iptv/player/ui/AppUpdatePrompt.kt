/*
 * Immutable update offer: version name, APK URL, force flag and message.
 */
package com.tornetia.iptv.player.ui

data class AppUpdatePrompt(
    val versionName: String,
    val apkUrl: String,
    val force: Boolean,
    val message: String
)
