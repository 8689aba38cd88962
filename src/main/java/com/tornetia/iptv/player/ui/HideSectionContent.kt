/*
 * Hides a section by setting the shared showSectionContent state to false whenever it is invoked.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class HideSectionContent(
  private val showSectionContent: MutableState<Boolean>,
) : () -> Unit {

  override fun invoke() {
    showSectionContent.value = false
  }
}
