package com.tornetia.iptv.player.ui

/**
 * The engine that plays a live stream: ExoPlayer or LibVLC.
 */
internal enum class LiveEngine { EXO, VLC }
