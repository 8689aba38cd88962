/*
 * Returns a no-argument handler that, when invoked, reports Live, then sets the shared scene to
 * Live.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal fun selectLiveSectionAction(
    onSelectSection: (HomeSection) -> Unit,
    activeScene: MutableState<TvHomeScene>
): () -> Unit = {
    onSelectSection(HomeSection.Live)
    activeScene.value = TvHomeScene.Live
}
