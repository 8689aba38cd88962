/*
 * Sets the shared active-scene state to TvHomeScene.Settings when invoked, and every Compose
 * reader of that state then recomposes.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class HomeSceneTvOpenSettingsAction(
    private val activeSceneState: MutableState<TvHomeScene>
) : () -> Unit {
    override fun invoke() {
        activeSceneState.value = TvHomeScene.Settings
    }
}
