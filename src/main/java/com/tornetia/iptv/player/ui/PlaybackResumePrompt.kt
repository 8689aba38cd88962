/*
 * Carries a title and the playback position, in milliseconds, from which resuming is offered.
 */
package com.tornetia.iptv.player.ui

data class PlaybackResumePrompt(
    val title: String,
    val positionMs: Long,
)
