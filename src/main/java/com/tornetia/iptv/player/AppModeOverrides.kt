package com.tornetia.iptv.player

/**
 * Build toggle for runtime UI mode.
 * Set to true to force TV mode.
 */
object AppModeOverrides {
    /**
     * Compile-time constant inlined at use sites; changing it requires a rebuild.
     */
    const val FORCE_TV_MODE: Boolean = false
}
