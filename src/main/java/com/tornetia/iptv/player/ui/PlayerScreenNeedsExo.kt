/*
 * Suspending check that passes the URL and user agent to short-segment HLS detection.
 */
package com.tornetia.iptv.player.ui

internal suspend fun needsExo(activePlaybackUrl: String, userAgent: String): Boolean {
    return detectShortSegmentHlsProfile(activePlaybackUrl, userAgent)
}
