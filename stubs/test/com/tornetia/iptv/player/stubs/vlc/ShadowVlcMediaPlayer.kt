// Stands in for the native player behind org.videolan.libvlc.MediaPlayer (libvlc-all): it opens
// the media's URL over HTTP instead of decoding it, and reports the outcome as VLC's events.
// Registered as a Robolectric shadow.
package com.tornetia.iptv.player.stubs.vlc

import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.DisplayManager
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * play() requests the media URL on a worker thread: Opening, then Buffering 100 % and Playing when
 * the server answers 2xx, or EncounteredError when it does not. stop() and pause() report Stopped
 * and Paused. Events go through the library's own entry for native events, so the app's listener
 * receives them on the main thread as from the real player. Video views are only recorded.
 */
@Implements(MediaPlayer::class)
class ShadowVlcMediaPlayer {
    @RealObject
    private lateinit var realPlayer: MediaPlayer

    @Volatile
    private var playing = false

    @Volatile
    private var playToken = 0

    /** URLs this player was asked to play, in order. */
    val requestedUrls: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** The layout the video is attached to, or null. */
    var attachedLayout: VLCVideoLayout? = null
        private set

    @Implementation
    fun play() {
        val uri = realPlayer.media?.let { media -> media.uri.also { media.release() } } ?: return
        val url = uri.toString()
        requestedUrls += url
        val token = ++playToken
        Thread({
            emit(MediaPlayer.Event.Opening)
            val answered = runCatching {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 5_000
                connection.readTimeout = 5_000
                try {
                    connection.responseCode in 200..299
                } finally {
                    connection.disconnect()
                }
            }.getOrDefault(false)
            if (token != playToken) return@Thread
            if (answered) {
                playing = true
                emit(MediaPlayer.Event.Buffering, bufferingPercent = 100f)
                emit(MediaPlayer.Event.Playing)
            } else {
                playing = false
                emit(MediaPlayer.Event.EncounteredError)
            }
        }, "vlc-stand-in").start()
    }

    @Implementation
    fun stop() {
        playToken++
        if (playing) {
            playing = false
            emit(MediaPlayer.Event.Stopped)
        }
    }

    @Implementation
    fun pause() {
        if (playing) {
            playing = false
            emit(MediaPlayer.Event.Paused)
        }
    }

    @Implementation
    fun isPlaying(): Boolean = playing

    @Implementation
    fun attachViews(surfaceFrame: VLCVideoLayout, dm: DisplayManager?, subtitles: Boolean, textureView: Boolean) {
        attachedLayout = surfaceFrame
    }

    @Implementation
    fun detachViews() {
        attachedLayout = null
    }

    /** Hands an event to the library as its native side does (VLCObject.dispatchEventFromNative). */
    fun emit(type: Int, timeMs: Long = 0L, bufferingPercent: Float = 0f) {
        val dispatch = MediaPlayer::class.java.superclass.getDeclaredMethod(
            "dispatchEventFromNative",
            Int::class.javaPrimitiveType,
            Long::class.javaPrimitiveType,
            Long::class.javaPrimitiveType,
            Float::class.javaPrimitiveType,
            String::class.java,
        )
        dispatch.isAccessible = true
        dispatch.invoke(realPlayer, type, timeMs, 0L, bufferingPercent, null)
    }
}
