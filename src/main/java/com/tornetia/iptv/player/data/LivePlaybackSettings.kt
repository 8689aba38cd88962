/*
 * Holds the user's live playback choices, each defaulting to AUTO, along with a buffer size limit.
 */
package com.tornetia.iptv.player.data

data class LivePlaybackSettings(
    val streamFormat: LiveStreamFormatPreference = LiveStreamFormatPreference.AUTO,
    val engine: LivePlayerEnginePreference = LivePlayerEnginePreference.AUTO,
    val decoder: LiveDecoderPreference = LiveDecoderPreference.AUTO,
    val bufferSizeLimit: Int = 2,
) {
    /**
     * Clamps the stored limit to 1..3, so 0 reads as 1 and 5 reads as 3.
     */
    val normalizedBufferSizeLimit: Int
        get() = bufferSizeLimit.coerceIn(1, 3)
}
