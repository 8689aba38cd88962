/*
 * Builds a ready-to-play ExoPlayer for one stream URL and supplies small helpers for choosing and
 * retrying live stream URLs. buildStreamingPlayer checks whether the device looks like a TV and
 * whether the source is live. From those two flags it picks HTTP timeouts, buffer sizes, audio
 * sink settings and a retry-delay policy. It then infers a MIME type from the URL text to choose
 * an HLS, DASH or progressive source and calls prepare with playWhenReady already on. The other
 * helpers share no state with the player: one swaps .m3u8 and .ts extensions, one orders candidate
 * URLs by format preference, and one appends a numeric reconnect parameter only to URLs that do
 * not look signed.
 */
package com.tornetia.iptv.player.ui

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Handler
import androidx.core.net.toUri
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.ParserException
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioCapabilities
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.audio.DefaultAudioTrackBufferSizeProvider
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.video.VideoRendererEventListener
import com.tornetia.iptv.player.data.LiveStreamFormatPreference
import java.util.Locale

/**
 * The player comes back with its media source set and prepare() already called, so loading starts
 * before the caller sees it. liveBufferSizeLimit is a tier from 1 to 3 and is read only when
 * isLiveSource is true.
 */
fun buildStreamingPlayer(
    context: Context,
    url: String,
    userAgent: String?,
    isLiveSource: Boolean = false,
    liveBufferSizeLimit: Int = 2
): ExoPlayer {
    val isTvDevice = isTelevisionLikeDevice(context)
    // A null, empty or whitespace-only userAgent falls back to the fixed default; for example "  "
    // trims to "" and ifBlank substitutes the default.
    val effectiveUserAgent = userAgent?.trim().orEmpty().ifBlank { "LatiinX-Android" }
    val connectTimeoutMs = 25_000
    val readTimeoutMs = if (isLiveSource) 45_000 else 50_000

    val httpFactory = DefaultHttpDataSource.Factory()
        .setAllowCrossProtocolRedirects(true)
        .setConnectTimeoutMs(connectTimeoutMs)
        .setReadTimeoutMs(readTimeoutMs)
        .setUserAgent(effectiveUserAgent)
        .setDefaultRequestProperties(defaultPlaybackHeaders(url))

    // DefaultDataSource sends http(s) URIs through httpFactory and also serves local schemes such
    // as file or content.
    val dataSourceFactory = DefaultDataSource.Factory(context, httpFactory)
    val loadErrorPolicy = buildLoadErrorPolicy(isLiveSource, isTvDevice)

    // These are declared without values, so Kotlin's definite-assignment check forces every branch
    // below to set all five; a new tier that forgets one will not compile.
    val minBufferMs: Int
    val maxBufferMs: Int
    val targetBufferBytes: Int
    val bufferForPlaybackMs: Int
    val bufferForPlaybackAfterRebufferMs: Int

    if (isLiveSource) {
        // Out-of-range tiers are clamped, so 0 becomes 1 and 5 becomes 3, which is why the else
        // branches below mean tier 3.
        val boundedLiveBufferLimit = liveBufferSizeLimit.coerceIn(1, 3)
        // On TV, live tiers hold far larger buffers; tier 2 keeps 28 to 120 s or 32 MB and needs 3
        // s buffered before starting.
        if (isTvDevice) {
            when (boundedLiveBufferLimit) {
                1 -> {
                    minBufferMs = 18_000
                    maxBufferMs = 70_000
                    targetBufferBytes = 18 * MB
                    bufferForPlaybackMs = 2_000
                    bufferForPlaybackAfterRebufferMs = 6_000
                }

                2 -> {
                    minBufferMs = 28_000
                    maxBufferMs = 120_000
                    targetBufferBytes = 32 * MB
                    bufferForPlaybackMs = 3_000
                    bufferForPlaybackAfterRebufferMs = 8_500
                }

                else -> {
                    minBufferMs = 40_000
                    maxBufferMs = 160_000
                    targetBufferBytes = 48 * MB
                    bufferForPlaybackMs = 3_500
                    bufferForPlaybackAfterRebufferMs = 10_000
                }
            }
        } else {
            // Off TV, live tiers favour fast start; tier 1 begins after 500 ms buffered and holds
            // at most 12 s or 6 MB.
            when (boundedLiveBufferLimit) {
                1 -> {
                    minBufferMs = 1_500
                    maxBufferMs = 12_000
                    targetBufferBytes = 6 * MB
                    bufferForPlaybackMs = 500
                    bufferForPlaybackAfterRebufferMs = 1_000
                }

                2 -> {
                    minBufferMs = 2_000
                    maxBufferMs = 18_000
                    targetBufferBytes = 10 * MB
                    bufferForPlaybackMs = 800
                    bufferForPlaybackAfterRebufferMs = 1_500
                }

                else -> {
                    minBufferMs = 3_000
                    maxBufferMs = 25_000
                    targetBufferBytes = 14 * MB
                    bufferForPlaybackMs = 1_200
                    bufferForPlaybackAfterRebufferMs = 2_500
                }
            }
        }
    } else {
        if (isTvDevice) {
            minBufferMs = 18_000
            maxBufferMs = 110_000
            targetBufferBytes = 36 * MB
            bufferForPlaybackMs = 1_500
            bufferForPlaybackAfterRebufferMs = 3_500
        } else {
            minBufferMs = 10_000
            maxBufferMs = 60_000
            targetBufferBytes = 24 * MB
            bufferForPlaybackMs = 1_000
            bufferForPlaybackAfterRebufferMs = 2_500
        }
    }

    val loadControlBuilder = DefaultLoadControl.Builder()
        .setBufferDurationsMs(
            minBufferMs,
            maxBufferMs,
            bufferForPlaybackMs,
            bufferForPlaybackAfterRebufferMs
        )
        .setTargetBufferBytes(targetBufferBytes)
        .setBackBuffer(/* backBufferDurationMs= */ 0, /* retainBackBufferFromKeyframe= */ false)

    // Only phone or tablet VOD lets minBufferMs win over targetBufferBytes; in every other case
    // reaching the byte target can stop loading before the minimum duration is buffered.
    if (!isLiveSource && !isTvDevice) {
        loadControlBuilder.setPrioritizeTimeOverSizeThresholds(true)
    }

    val loadControl = loadControlBuilder.build()

    // This anonymous factory captures isLiveSource, isTvDevice and url from the enclosing call, so
    // each player gets its own renderer choices.
    val renderersFactory = object : DefaultRenderersFactory(context) {
        override fun buildAudioSink(
            context: Context,
            enableFloatOutput: Boolean,
            enableAudioTrackPlaybackParams: Boolean
        ): AudioSink {
            // Float output and AudioTrack playback params are turned off for every source and
            // device combination.
            val capabilities = AudioCapabilities.getCapabilities(context)
            val builder = DefaultAudioSink.Builder(context)
                .setAudioCapabilities(capabilities)
                .setEnableFloatOutput(false)
                .setEnableAudioTrackPlaybackParams(false)

            // Phone VOD gets a larger PCM AudioTrack buffer, six times the minimum size but kept
            // between 0.5 s and 1.5 s.
            if (!isLiveSource && !isTvDevice) {
                val trackBufferProvider = DefaultAudioTrackBufferSizeProvider.Builder()
                    .setPcmBufferMultiplicationFactor(6)
                    .setMinPcmBufferDurationUs(500_000)
                    .setMaxPcmBufferDurationUs(1_500_000)
                    .build()
                builder.setAudioTrackBufferSizeProvider(trackBufferProvider)
            }

            return builder.build()
        }

        override fun buildVideoRenderers(
            context: Context,
            extensionRendererMode: Int,
            mediaCodecSelector: MediaCodecSelector,
            enableDecoderFallback: Boolean,
            eventHandler: Handler,
            eventListener: VideoRendererEventListener,
            allowedVideoJoiningTimeMs: Long,
            out: ArrayList<Renderer>
        ) {
            // Any value other than NINGUNA means out receives only RendererVideoConFallas, built
            // with this factory's codecAdapterFactory, and none of the default video renderers.
            val prueba = fallaPruebaParaUrl(url)
            // Releases normales: NINGUNA → renderer nativo limpio.
            if (prueba == FallaPrueba.NINGUNA) {
                super.buildVideoRenderers(
                    context,
                    extensionRendererMode,
                    mediaCodecSelector,
                    enableDecoderFallback,
                    eventHandler,
                    eventListener,
                    allowedVideoJoiningTimeMs,
                    out
                )
                return
            }
            // Línea de pruebas: renderer custom que provoca la falla simulada.
            out.add(
                RendererVideoConFallas(
                    context = context,
                    codecAdapterFactory = codecAdapterFactory,
                    mediaCodecSelector = mediaCodecSelector,
                    allowedJoiningTimeMs = allowedVideoJoiningTimeMs,
                    enableDecoderFallback = enableDecoderFallback,
                    eventHandler = eventHandler,
                    eventListener = eventListener,
                    maxDroppedFramesToNotify = 50,
                    falla = prueba
                )
            )
        }
    }
        .setEnableDecoderFallback(true)
        .forceDisableMediaCodecAsynchronousQueueing()

    // The decoder fallback and synchronous MediaCodec queueing set on the factory above apply to
    // every renderer this player builds.
    val playerBuilder = ExoPlayer.Builder(context, renderersFactory)
        .setLoadControl(loadControl)

    // Audio attributes and audio-focus handling are set only for phone VOD; live or TV players
    // keep the builder defaults and do not request focus here.
    if (!isLiveSource && !isTvDevice) {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()

        playerBuilder.setAudioAttributes(audioAttributes, /* handleAudioFocus= */ true)
    }

    val player = playerBuilder.build()

    val mediaItem = buildStreamMediaItem(
        rawUrl = url,
        isLiveSource = isLiveSource,
        isTvDevice = isTvDevice
    )

    val mediaSource = buildStreamingMediaSource(
        mediaItem = mediaItem,
        dataSourceFactory = dataSourceFactory,
        loadErrorPolicy = loadErrorPolicy
    )

    // The MediaSource built below is passed directly rather than a MediaItem, so the HLS, DASH or
    // progressive choice made here is the one used.
    player.setMediaSource(mediaSource)

    // playWhenReady is set before prepare so playback starts as soon as the load control's start
    // threshold is buffered.
    player.playWhenReady = true
    player.prepare()
    return player
}

/**
 * The extension is swapped only where it sits at the end of the URL or right before '?'; for
 * example "…/1.m3u8?a=b" becomes "…/1.ts?a=b". .m3u8 is checked first, and if the extension
 * appears only mid-path the replace changes nothing and null is returned.
 */
internal fun buildAlternateLivePlaybackUrl(url: String): String? {
    val loweredUrl = url.lowercase(Locale.US)
    val alternateUrl = when {
        loweredUrl.contains(".m3u8") -> {
            Regex("(?i)\\.m3u8(?=\\?|$)").replace(url, ".ts")
        }

        loweredUrl.contains(".ts") -> {
            Regex("(?i)\\.ts(?=\\?|$)").replace(url, ".m3u8")
        }

        else -> return null
    }
    return alternateUrl.takeIf { it != url }
}

/**
 * Candidates are trimmed, blanks are dropped, and duplicates are removed case-insensitively,
 * keeping the first spelling. AUTO returns that list unchanged. The two Boolean parameters are not
 * read.
 */
internal fun prioritizeLivePlaybackCandidates(
    candidates: List<String>,
    streamFormatPreference: LiveStreamFormatPreference,
    @Suppress("UNUSED_PARAMETER") isTvDevice: Boolean,
    @Suppress("UNUSED_PARAMETER") isAmlogicDevice: Boolean
): List<String> {
    val normalized = candidates
        .map(String::trim)
        .filter(String::isNotBlank)
        .distinctBy { it.lowercase(Locale.US) }
    if (normalized.isEmpty()) return emptyList()
    if (streamFormatPreference == LiveStreamFormatPreference.AUTO) return normalized

    // Simple y predecible: la preferencia manda; empates conservan el orden
    // original.
    return normalized
        .withIndex()
        .sortedWith(
            compareBy(
                { candidate ->
                    val lowered = candidate.value.lowercase(Locale.US)
                    // "/play/" counts as a playlist, matching the HLS guess in
                    // buildStreamMediaItem; a URL containing both ".m3u8" and ".ts" ranks 0 under
                    // either preference.
                    val isPlaylist = lowered.contains(".m3u8") || lowered.contains("/play/")
                    val isTs = lowered.contains(".ts")
                    when (streamFormatPreference) {
                        LiveStreamFormatPreference.M3U8 -> when {
                            isPlaylist -> 0
                            isTs -> 1
                            else -> 2
                        }

                        LiveStreamFormatPreference.TS -> when {
                            isTs -> 0
                            isPlaylist -> 1
                            else -> 2
                        }

                        LiveStreamFormatPreference.AUTO -> 0
                    }
                },
                { it.index }
            )
        )
        .map { it.value }
}

/**
 * The MIME type comes from a substring anywhere in the lowercased URL, and the first match in the
 * listed order wins; a URL containing both ".m3u8" and ".mp4" is treated as HLS. Null leaves the
 * MIME type unset.
 */
private fun buildStreamMediaItem(
    rawUrl: String,
    isLiveSource: Boolean,
    isTvDevice: Boolean
): MediaItem {
    val lowerUrl = rawUrl.lowercase(Locale.US)
    val inferredMimeType = when {
        lowerUrl.contains(".m3u8") -> MimeTypes.APPLICATION_M3U8
        lowerUrl.contains(".mpd") -> MimeTypes.APPLICATION_MPD
        lowerUrl.contains(".mp4") -> MimeTypes.VIDEO_MP4
        lowerUrl.contains(".mkv") -> MimeTypes.VIDEO_MATROSKA
        lowerUrl.contains(".webm") -> MimeTypes.VIDEO_WEBM
        lowerUrl.contains(".avi") -> "video/avi"
        lowerUrl.contains(".mov") -> "video/quicktime"
        // A live URL with "/play/" and no recognised extension is treated as HLS, which also gives
        // it the live configuration below.
        isLiveSource && lowerUrl.contains("/play/") -> MimeTypes.APPLICATION_M3U8
        else -> null
    }
    val mediaItemBuilder = MediaItem.Builder().setUri(rawUrl)
    if (inferredMimeType != null) {
        mediaItemBuilder.setMimeType(inferredMimeType)
    }
    // For live HLS, playback targets 15 s behind the live edge on TV and 12 s elsewhere. Speed may
    // vary between 0.95 and 1.05 to stay within the 8 to 25 s window.
    if (isLiveSource && inferredMimeType == MimeTypes.APPLICATION_M3U8) {
        val targetOffsetMs = if (isTvDevice) 15_000L else 12_000L
        mediaItemBuilder.setLiveConfiguration(
            MediaItem.LiveConfiguration.Builder()
                .setTargetOffsetMs(targetOffsetMs)
                .setMinOffsetMs(8_000L)
                .setMaxOffsetMs(25_000L)
                .setMinPlaybackSpeed(0.95f)
                .setMaxPlaybackSpeed(1.05f)
                .build()
        )
    }
    return mediaItemBuilder.build()
}

private fun buildStreamingMediaSource(
    mediaItem: MediaItem,
    dataSourceFactory: DataSource.Factory,
    loadErrorPolicy: LoadErrorHandlingPolicy
): MediaSource {
    // Dispatch uses the MIME type set by buildStreamMediaItem; a missing type becomes "" and, like
    // mp4 or mkv, lands in the progressive branch.
    return when (mediaItem.localConfiguration?.mimeType.orEmpty()) {
        MimeTypes.APPLICATION_M3U8 -> {
            HlsMediaSource.Factory(dataSourceFactory)
                .setAllowChunklessPreparation(false)
                .setLoadErrorHandlingPolicy(loadErrorPolicy)
                .createMediaSource(mediaItem)
        }

        MimeTypes.APPLICATION_MPD -> {
            DashMediaSource.Factory(dataSourceFactory)
                .setLoadErrorHandlingPolicy(loadErrorPolicy)
                .createMediaSource(mediaItem)
        }

        else -> {
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .setLoadErrorHandlingPolicy(loadErrorPolicy)
                .createMediaSource(mediaItem)
        }
    }
}

private fun buildLoadErrorPolicy(
    isLiveSource: Boolean,
    isTvDevice: Boolean
): LoadErrorHandlingPolicy {
    // The retry count is passed as the minimum number of load retries for
    // DefaultLoadErrorHandlingPolicy; live TV gets the most at 10.
    val minimumLoadableRetryCount = when {
        isLiveSource && isTvDevice -> 10
        isLiveSource -> 8
        isTvDevice -> 8
        else -> 7
    }
    return object : DefaultLoadErrorHandlingPolicy(minimumLoadableRetryCount) {
        override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
            // The delay grows linearly with the error count, and a count of 0 is treated as 1.
            val attemptNumber = loadErrorInfo.errorCount.coerceAtLeast(1)
            val exception = loadErrorInfo.exception
            val baseDelay = if (isLiveSource) {
                when (exception) {
                    is HttpDataSource.InvalidResponseCodeException -> when (exception.responseCode) {
                        404, 410, 429, 500, 502, 503, 504 -> 400L
                        else -> 900L
                    }

                    is HttpDataSource.HttpDataSourceException -> 600L
                    is ParserException -> 800L
                    else -> 1_000L
                }
            } else {
                when (exception) {
                    is HttpDataSource.InvalidResponseCodeException -> when (exception.responseCode) {
                        404, 410 -> 1_500L
                        429 -> 700L
                        500, 502, 503, 504 -> 900L
                        else -> 1_000L
                    }

                    is HttpDataSource.HttpDataSourceException -> 900L
                    is ParserException -> 1_200L
                    else -> 1_000L
                }
            }
            val maxDelay = if (isLiveSource) 5_000L else 8_000L
            // Live 503 on the third error gives 400 × 3 = 1200 ms; VOD 404 on the sixth gives 1500
            // × 6 = 9000, capped to 8000 ms.
            return (baseDelay * attemptNumber).coerceAtMost(maxDelay)
        }
    }
}

private fun defaultPlaybackHeaders(url: String): Map<String, String> {
    val uri = runCatching { url.toUri() }.getOrNull() ?: return emptyMap()
    val scheme = uri.scheme?.trim().orEmpty()
    val host = uri.host?.trim().orEmpty()
    if (scheme.isBlank() || host.isBlank()) return emptyMap()
    val originPort = if (uri.port > 0) ":${uri.port}" else ""
    val origin = "$scheme://$host$originPort"
    return mapOf(
        "Origin" to origin,
        "Referer" to "$origin/"
    )
}

/**
 * A nonce of 0 or less returns the URL unchanged. Nonce 3 appends "?_altv_r=3", or "&_altv_r=3" if
 * a query exists. An existing parameter is not replaced, so repeated calls add more.
 */
internal fun appendReconnectNonce(url: String, nonce: Int): String {
    if (nonce <= 0) return url
    if (!canAppendReconnectNonce(url)) return url
    val separator = if (url.contains("?")) "&" else "?"
    return "$url${separator}_altv_r=$nonce"
}

/**
 * Decide si vale la pena añadir un nonce de reconexión a la URL.
 * No se añade a URLs que parecen firmadas o protegidas por autenticación
 * en el path o en la querystring.
 */
private fun canAppendReconnectNonce(url: String): Boolean {
    // A URL that fails to parse never gets a nonce. The query is taken in encoded form, so the
    // patterns are matched against the percent-encoded text.
    val uri = runCatching { url.toUri() }.getOrNull() ?: return false
    val host = uri.host?.lowercase(Locale.ROOT).orEmpty()
    val path = uri.path?.lowercase(Locale.ROOT).orEmpty()
    val query = uri.encodedQuery?.lowercase(Locale.ROOT).orEmpty()

    // Formatos sensibles a token en path o query.
    if (path.contains("/auth/")) return false
    if (path.contains("/token/")) return false
    // Paths ending in .ts are excluded as well as the auth and token paths.
    if (path.endsWith(".ts")) return false
    val queryPatterns = listOf(
        "token=",
        "signature=",
        "sig=",
        "expires=",
        "exp=",
        "hash=",
        "hmac=",
        "wmsauthsign=",
        "auth="
    )
    // Patterns are plain substrings, so "exp=" also matches any longer key ending in it, such as
    // "myexp=".
    if (queryPatterns.any { query.contains(it) }) return false

    // Any path segment of 80 or more characters counts as opaque and blocks the nonce.
    val opaqueLongPathSegment = uri.pathSegments.any { segment ->
        segment.length >= 80
    }
    if (opaqueLongPathSegment) return false

    // Past the exclusions, a nonce is allowed only when the path ends in .m3u8, contains /live/,
    // or the host contains "m3u8".
    return path.endsWith(".m3u8") || path.contains("/live/") || host.contains("m3u8")
}

/**
 * Any one signal is enough: TV UI mode, the leanback feature, or no touchscreen feature, so a
 * touchless set-top box or tablet also counts as a TV.
 */
private fun isTelevisionLikeDevice(context: Context): Boolean {
    val uiModeManager = context.getSystemService(UiModeManager::class.java)
    val isTvMode = uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    val packageManager = context.packageManager
    val hasLeanback = packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    val hasTouchscreen = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
    return isTvMode || hasLeanback || !hasTouchscreen
}

/**
 * A binary megabyte of 1,048,576 bytes, so 32 * MB is 33,554,432 bytes.
 */
private const val MB = 1024 * 1024
