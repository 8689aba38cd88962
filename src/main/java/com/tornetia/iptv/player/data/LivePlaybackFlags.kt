package com.tornetia.iptv.player.data

/**
 * Runtime switches for live playback features. All default to on.
 */
object LivePlaybackFlags {
    @Volatile var fireRecovery: Boolean = true

    @Volatile var engineMemory: Boolean = true

    @Volatile var vlcReload: Boolean = true
}
