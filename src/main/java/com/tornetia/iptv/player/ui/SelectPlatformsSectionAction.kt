/*
 * The returned lambda passes Platforms to the callback first, then sets activeScene to Platforms,
 * updating its Compose readers.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal fun selectPlatformsSectionAction(
    onSelectSection: (HomeSection) -> Unit,
    activeScene: MutableState<TvHomeScene>
): () -> Unit = {
    onSelectSection(HomeSection.Platforms)
    activeScene.value = TvHomeScene.Platforms
}
