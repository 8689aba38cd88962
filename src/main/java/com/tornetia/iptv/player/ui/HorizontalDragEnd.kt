/*
 * When a drag ends, opens or closes the TMDB panel if the accumulated horizontal distance passes
 * 90 in either direction.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import com.tornetia.iptv.player.data.VodItem
import kotlin.jvm.internal.Ref

internal class HorizontalDragEnd(
    private val horizontalDrag: Ref.FloatRef,
    private val selectedMovie: VodItem?,
    private val tmdbAutoCenterPending: MutableState<Boolean>,
    private val showTmdbPanel: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
                    // A left swipe opens the TMDB panel, a right swipe closes it
                    if (horizontalDrag.element < -90f && selectedMovie != null) {
                        // Opening also marks auto-centering as pending. With no selected movie, or
                        // a total such as -60, nothing changes.
                        tmdbAutoCenterPending.value = true
                        showTmdbPanel.value = true
                    }
                    if (horizontalDrag.element > 90f) {
                        showTmdbPanel.value = false
                    }
                
    }

}
