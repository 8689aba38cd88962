/*
 * When a drag ends, switches live channel by one step if the summed vertical drag reached 90 in
 * either direction.
 */
package com.tornetia.iptv.player.ui

import kotlin.jvm.internal.Ref

internal class PlayerScreenDragSwitch(
    private val canHandleLiveChannelNavigation: Boolean,
    private val verticalDrag: Ref.FloatRef,
    private val switchLiveChannelByOffset: (Int) -> Boolean
) : () -> Unit {
    override fun invoke() {
        if (!canHandleLiveChannelNavigation) return
        // For example, -120 picks offset -1 and 95 picks 1, while anything strictly between -90
        // and 90 does nothing; the returned Boolean is ignored.
        if (verticalDrag.element <= -90f) {
            switchLiveChannelByOffset(-1)
        } else if (verticalDrag.element >= 90f) {
            switchLiveChannelByOffset(1)
        }
    }
}
