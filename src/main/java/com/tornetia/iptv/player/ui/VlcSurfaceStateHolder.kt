package com.tornetia.iptv.player.ui

/**
 * Referencia mutable al estado de vinculación de la superficie VLC actual
 * ([VlcSurfaceAttachmentState]), compartida con el descarte de la superficie.
 */
internal class VlcSurfaceStateHolder {
    /**
     * When this is null, dispose has no state to flag.
     */
    var state: VlcSurfaceAttachmentState? = null
}
