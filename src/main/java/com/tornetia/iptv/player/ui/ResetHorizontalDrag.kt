/*
 * Drag-start callback that zeroes the running horizontal total, so each gesture is measured from
 * its own start.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

internal class ResetHorizontalDrag(
    private val horizontalDrag: Ref.FloatRef
) : (Offset) -> Unit {
    override fun invoke(position: Offset) {
        horizontalDrag.element = 0f
    }

}
