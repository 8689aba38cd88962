// Stands in for the native side of org.videolan.libvlc.LibVLC (libvlc-all): loading the
// Android-ABI native libraries, which this JVM does not have. Registered as a Robolectric shadow.
package com.tornetia.iptv.player.stubs.vlc

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.videolan.libvlc.LibVLC

/**
 * LibVLC's constructor loads the native libraries first and ends the JVM when they are missing.
 * Here there is nothing to load; the rest of the constructor runs as written, and its native calls
 * are no-ops of the instrumented class.
 */
@Implements(LibVLC::class)
class ShadowLibVLC {
    companion object {
        @JvmStatic
        @Implementation
        fun loadLibraries() {
        }
    }
}
