/*
 * Sets the shared vertical drag total back to zero when a drag starts; the position is ignored.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.ui.geometry.Offset

import kotlin.jvm.internal.Ref

internal class PlayerScreenDragReset(
    private val verticalDrag: Ref.FloatRef
) : (Offset) -> Unit {
    override fun invoke(position: Offset) {
        verticalDrag.element = 0f
    }
}
