package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

/**
 * Both Long values are milliseconds, so the compiler cannot catch a swap; position precedes
 * duration. The Boolean says the playback completed, which clears the saved position.
 */
internal class UpdatePlayerVodProgressReference(private val viewModel: AppViewModel) :
    (Long, Long, Boolean) -> Unit {
    override fun invoke(positionMs: Long, durationMs: Long, completed: Boolean) {
        viewModel.updatePlayerVodProgress(positionMs, durationMs, completed)
    }
}
