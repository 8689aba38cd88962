/*
 * Adds each horizontal drag delta to a running total in a FloatRef and consumes the change so
 * other pointer handlers do not act on it.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

internal class HorizontalDragChange(
    private val horizontalDrag: Ref.FloatRef
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
                    horizontalDrag.element += dragAmount
                    change.consume()
                
    }

}
