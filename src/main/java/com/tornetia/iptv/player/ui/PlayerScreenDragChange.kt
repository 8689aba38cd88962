/*
 * Adds each vertical drag step to a shared float holder while live channel navigation is allowed.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.ui.input.pointer.PointerInputChange

import kotlin.jvm.internal.Ref

internal class PlayerScreenDragChange(
    private val canHandleLiveChannelNavigation: Boolean,
    private val verticalDrag: Ref.FloatRef
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        if (!canHandleLiveChannelNavigation) return
        verticalDrag.element += dragAmount
        // Consuming marks the change as handled, so other pointer handlers see it as consumed.
        change.consume()
    }
}
