/*
 * Callback that hands the preview channel to onOpenChannel, and does nothing when the channel is
 * null.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveChannel

class HomeSceneTvOpenPreviewChannel internal constructor(
    private val previewChannel: LiveChannel?,
    private val onOpenChannel: (LiveChannel) -> Unit,
) : () -> Unit {
    override fun invoke() {
        previewChannel?.let(onOpenChannel)
    }
}
