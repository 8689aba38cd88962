/*
 * One guide entry for a channel, with start and end times in milliseconds.
 */
package com.tornetia.iptv.player.data

data class EpgProgram(
    val channelId: String,
    val title: String,
    val description: String,
    val startTimeMs: Long,
    val endTimeMs: Long,
    val nowPlaying: Boolean
)
