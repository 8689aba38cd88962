package com.tornetia.iptv.player.ui

/**
 * Private at top level, so only code in this file can use it.
 */
internal enum class LiveEngine { EXO, VLC }
