/*
 * Builds a deferred handler: invoking it notifies the caller of Series, then switches activeScene
 * to Series.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal fun selectSeriesSectionAction(
    onSelectSection: (HomeSection) -> Unit,
    activeScene: MutableState<TvHomeScene>
): () -> Unit = {
    onSelectSection(HomeSection.Series)
    activeScene.value = TvHomeScene.Series
}
