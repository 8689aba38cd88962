package com.tornetia.iptv.player.ui

/**
 * Second do-nothing Long callback, same behaviour as NoOpLongCallback.
 */
internal val AltNoOpLongCallback: (Long) -> Unit = {}
