/*
 * Opens the category drawer and asks for category focus when a finished horizontal drag has summed
 * to enough rightward travel.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectTvCategoryDrawerDrag(
    drawerOpen: MutableState<Boolean>,
    pendingCategoryFocus: MutableState<Boolean>,
) {
    var cumulativeDrag = 0.0f
    detectHorizontalDragGestures(
        onDragStart = { cumulativeDrag = 0.0f },
        onHorizontalDrag = { _, dragAmount -> cumulativeDrag += dragAmount },
        onDragEnd = {
            if (cumulativeDrag >= 96.0f) {
                drawerOpen.value = true
                pendingCategoryFocus.value = true
            }
            cumulativeDrag = 0.0f
        },
    )
}
