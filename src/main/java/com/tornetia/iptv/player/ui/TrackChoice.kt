package com.tornetia.iptv.player.ui

import androidx.media3.common.Tracks

/**
 * One entry of the player's audio or subtitle menu; disable marks the entry that turns subtitles off.
 */
internal data class TrackChoice(
    val label: String,
    val group: Tracks.Group?,
    val trackIndex: Int,
    val trackType: Int,
    val disable: Boolean = false,
)
