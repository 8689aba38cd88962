/*
 * Nothing runs at creation; calling the returned handler reports Movies, then writes Movies into
 * activeScene.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal fun selectMoviesSectionAction(
    onSelectSection: (HomeSection) -> Unit,
    activeScene: MutableState<TvHomeScene>
): () -> Unit = {
    onSelectSection(HomeSection.Movies)
    activeScene.value = TvHomeScene.Movies
}
