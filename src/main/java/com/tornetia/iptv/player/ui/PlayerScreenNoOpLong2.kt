package com.tornetia.iptv.player.ui

/**
 * Second do-nothing Long callback, same behaviour as PlayerScreenNoOpLong1.
 */
internal val PlayerScreenNoOpLong2: (Long) -> Unit = {}
