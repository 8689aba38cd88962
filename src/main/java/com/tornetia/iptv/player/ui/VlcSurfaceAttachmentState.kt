/*
 * Mutable holder for a libVLC player, its last reattach token and a disposing flag.
 */
package com.tornetia.iptv.player.ui

import org.videolan.libvlc.MediaPlayer

/**
 * Only disposing is volatile, so its writes are visible across threads; the token starts at
 * Int.MIN_VALUE.
 */
internal class VlcSurfaceAttachmentState(
    var player: MediaPlayer? = null,
    var lastReattachToken: Int = Int.MIN_VALUE,
    @Volatile var disposing: Boolean = false,
)
