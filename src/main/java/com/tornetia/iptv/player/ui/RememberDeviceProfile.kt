/*
 * Builds a DeviceProfile from the current context and screen size in dp. It is remembered and
 * rebuilt only when the context, width or height changes.
 */
package com.tornetia.iptv.player.ui

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberDeviceProfile(): DeviceProfile {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val widthDp = configuration.screenWidthDp
    val heightDp = configuration.screenHeightDp
    // Keying on the dp width and height means rotating or resizing rebuilds the profile. Otherwise
    // the cached value is reused across recompositions.
    return remember(context, widthDp, heightDp) {
        val uiModeManager = context.getSystemService(UiModeManager::class.java)
        // Any one of three signals marks a TV: television UI mode, the leanback feature, or no
        // touchscreen. A null UiModeManager just fails the first test.
        val isTv = uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
            !context.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
        // For the third flag, a 1280x720dp TV tests its width (1280 >= 900, true), while a
        // 400x800dp phone tests its shortest side (400 >= 600, false).
        val shortestDp = minOf(configuration.screenWidthDp, configuration.screenHeightDp)
        // Second flag: a touch device whose shortest side is under 600dp.
        DeviceProfile(
            isTv,
            !isTv && shortestDp < 600,
            if (isTv) configuration.screenWidthDp >= 900 else shortestDp >= 600
        )
    }
}
