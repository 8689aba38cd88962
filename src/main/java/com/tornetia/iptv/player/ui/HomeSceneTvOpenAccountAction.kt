/*
 * Sets the shared active-scene state to TvHomeScene.Account when invoked, and every Compose reader
 * of that state then recomposes.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class HomeSceneTvOpenAccountAction(
    private val activeSceneState: MutableState<TvHomeScene>
) : () -> Unit {
    override fun invoke() {
        activeSceneState.value = TvHomeScene.Account
    }
}
