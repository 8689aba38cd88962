package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

/**
 * Each invoke calls consumePendingTvScene; repeated calls are not filtered by this wrapper.
 */
internal class ConsumePendingTvScene(private val receiver: AppViewModel) : () -> kotlin.Unit {
    override fun invoke() {
        receiver.consumePendingTvScene()
    }
}
