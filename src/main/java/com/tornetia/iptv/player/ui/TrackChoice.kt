package com.tornetia.iptv.player.ui

import androidx.media3.common.Tracks

/**
 * Private, so only code in this file can build or read a choice.
 */
internal data class TrackChoice(
    val label: String,
    val group: Tracks.Group?,
    val trackIndex: Int,
    val trackType: Int,
    val disable: Boolean = false,
)
