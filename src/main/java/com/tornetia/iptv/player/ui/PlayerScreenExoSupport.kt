package com.tornetia.iptv.player.ui

import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.video.MediaCodecVideoDecoderException
import com.tornetia.iptv.player.data.HttpClient
import com.tornetia.iptv.player.logging.AppLog
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The throwable and its causes, outermost first. */
private fun Throwable.causeChain(): Sequence<Throwable> =
    generateSequence(this) { it.cause?.takeIf { cause -> cause !== it } }.take(12)

/**
 * The provider refused the stream because the account's simultaneous connections are used up:
 * HTTP 403/429/458/509 with a "connection" text, or any response naming the connection limit.
 */
internal fun isMaxConnectionsError(error: PlaybackException): Boolean =
    error.causeChain().any { cause ->
        val http = cause as? HttpDataSource.InvalidResponseCodeException
        val text = listOfNotNull(
            cause.message,
            http?.responseMessage,
            http?.responseBody?.takeIf { it.isNotEmpty() }?.let { String(it, Charsets.UTF_8).take(512) },
        ).joinToString(" ").lowercase(Locale.US)
        val namesLimit = text.contains("max connection") || text.contains("maximum connection") ||
            text.contains("too many connection") || text.contains("connection limit")
        namesLimit || (http != null && http.responseCode in setOf(403, 429, 458, 509) && text.contains("connection"))
    }

/** ExoPlayer fell behind the live window of the stream. */
internal fun isBehindLiveWindow(error: PlaybackException): Boolean =
    error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW ||
        error.causeChain().any { it is BehindLiveWindowException }

/** The same test for the home mini player. */
internal fun isMiniBehindLiveWindow(error: PlaybackException): Boolean = isBehindLiveWindow(error)

/** The audio sink saw an unexpected timestamp discontinuity (anywhere in the cause chain). */
internal fun isExoAudioSinkTimestampDiscontinuity(error: Throwable): Boolean =
    error.causeChain().any { it is AudioSink.UnexpectedDiscontinuityException }

private val videoDecoderErrorCodes = PlaybackException.ERROR_CODE_DECODER_INIT_FAILED..
    PlaybackException.ERROR_CODE_DECODING_RESOURCES_RECLAIMED

/** A renderer error of the video decoder (codes 4001–4006, or a video decoder exception). */
internal fun isVideoDecoderFailure(error: PlaybackException): Boolean {
    val exo = error as? ExoPlaybackException ?: return false
    if (exo.type != ExoPlaybackException.TYPE_RENDERER) return false
    val causes = error.causeChain().toList()
    if (causes.any { it is MediaCodecVideoDecoderException }) return true
    if (causes.any { (it as? MediaCodecRenderer.DecoderInitializationException)?.mimeType?.let(MimeTypes::isVideo) == true }) return true
    return error.errorCode in videoDecoderErrorCodes &&
        exo.rendererFormat?.sampleMimeType?.let(MimeTypes::isVideo) == true
}

/** Network, HTTP and parsing errors of a VOD source, which a reload may cure. */
internal fun isRecoverableVodSourceError(error: PlaybackException): Boolean =
    error.errorCode in PlaybackException.ERROR_CODE_IO_UNSPECIFIED..PlaybackException.ERROR_CODE_IO_NO_PERMISSION ||
        error.errorCode in PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED..PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED ||
        error.errorCode == PlaybackException.ERROR_CODE_TIMEOUT ||
        isBehindLiveWindow(error)

/** Log fragment: "type=… code=… cause=…". */
internal fun describeExoFailure(error: PlaybackException): String {
    val type = when ((error as? ExoPlaybackException)?.type) {
        ExoPlaybackException.TYPE_SOURCE -> "source"
        ExoPlaybackException.TYPE_RENDERER -> "renderer"
        ExoPlaybackException.TYPE_UNEXPECTED -> "unexpected"
        ExoPlaybackException.TYPE_REMOTE -> "remote"
        else -> "other"
    }
    val cause = error.cause?.let { "${it.javaClass.simpleName}:${it.message.orEmpty().take(120)}" } ?: "none"
    return "type=$type code=${error.errorCodeName} cause=$cause"
}

/** Short format tag of a live URL, for logs and the session: "m3u8", "ts" or "other". */
internal fun liveUrlFormat(url: String): String {
    val path = url.substringBefore('?').lowercase(Locale.US)
    return when {
        path.endsWith(".m3u8") || path.contains("/play/") -> "m3u8"
        path.endsWith(".ts") -> "ts"
        else -> "other"
    }
}

/** Prefers Spanish audio and turns text tracks off; applied once per VOD item. */
internal fun applyDefaultAudioSpanishAndDisableSubtitles(player: ExoPlayer) {
    player.trackSelectionParameters = player.trackSelectionParameters
        .buildUpon()
        .setPreferredAudioLanguages("es", "spa")
        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        .build()
}

/** Video decoder names already logged in this process. */
internal val reportedExoVideoDecoderNames: MutableSet<String> =
    Collections.synchronizedSet(mutableSetOf())

private val avcDecoderInventoryReported = AtomicBoolean(false)

/** Logs the device's H.264 decoders once per process. */
internal suspend fun reportAvcDecoderInventoryOnce() {
    if (!avcDecoderInventoryReported.compareAndSet(false, true)) return
    val detail = withContext(Dispatchers.IO) {
        runCatching { codecListDetail(MediaCodecUtil.getDecoderInfos(MimeTypes.VIDEO_H264, false, false)) }
            .getOrElse { "error=${it.javaClass.simpleName}" }
    }
    AppLog.i("LatiinX-Playback", "diag avc decoders=$detail")
}

private val hlsTargetDurationRegex = Regex("#EXT-X-TARGETDURATION:\\s*([0-9.]+)")
private val hlsSegmentDurationRegex = Regex("#EXTINF:\\s*([0-9.]+)")

/**
 * Reads the HLS playlist of [url] and tells whether its segments are short (2 s or less), a
 * profile that ExoPlayer handles and VLC does not.
 */
internal suspend fun detectShortSegmentHlsProfile(url: String, userAgent: String): Boolean {
    if (!url.substringBefore('?').lowercase(Locale.US).endsWith(".m3u8")) return false
    return withContext(Dispatchers.IO) {
        runCatching {
            val response = HttpClient().get(url, timeoutMs = 8_000L, headers = mapOf("User-Agent" to userAgent))
            if (!response.isOk) return@runCatching false
            val segments = hlsSegmentDurationRegex.findAll(response.body).mapNotNull { it.asHlsDurationSeconds() }.toList()
            val seconds = if (segments.isNotEmpty()) segments.average()
            else hlsTargetDurationRegex.find(response.body)?.asHlsDurationSeconds() ?: return@runCatching false
            seconds <= 2.0
        }.getOrDefault(false)
    }
}
