/*
 * Cleanup result for a disposable effect: when the effect is disposed, devices that are not TVs
 * are set back to sensor portrait orientation, and TV devices are left as they are.
 */
package com.tornetia.iptv.player.ui

import android.content.Context
import android.content.pm.ActivityInfo

import androidx.compose.runtime.DisposableEffectResult

internal class RestorePortraitOrientation(
    private val isTvDevice: Boolean,
    private val context: Context
) : DisposableEffectResult {
    override fun dispose() {
        if (!isTvDevice) {
            setRequestedOrientation(context, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        }
    }
}
