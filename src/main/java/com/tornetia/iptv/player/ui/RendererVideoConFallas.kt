package com.tornetia.iptv.player.ui

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.FormatHolder
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.MediaCodecVideoDecoderException
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener

/**
 * BANCO DE PRUEBAS: variante de [MediaCodecVideoRenderer] que inyecta fallas de reproducción
 * según [FallaPrueba]:
 *
 * - ERROR_70S / ERROR_100S: a los 70/100 s de reproducción lanza una
 *   [MediaCodecVideoDecoderException] con código de error 4003 (falla de decodificación).
 * - RECLAMADO_70S: igual que ERROR_70S pero con código 4006 (recursos del decodificador
 *   reclamados).
 * - CONGELON: desde los 25 s, cada 40 s congela el video durante 10 s descartando los frames.
 */
internal class RendererVideoConFallas(
    context: Context,
    codecAdapterFactory: MediaCodecAdapter.Factory,
    mediaCodecSelector: MediaCodecSelector,
    allowedJoiningTimeMs: Long,
    enableDecoderFallback: Boolean,
    eventHandler: Handler?,
    eventListener: VideoRendererEventListener?,
    maxDroppedFramesToNotify: Int,
    private val falla: FallaPrueba,
) : MediaCodecVideoRenderer(
    context, codecAdapterFactory, mediaCodecSelector, allowedJoiningTimeMs,
    enableDecoderFallback, eventHandler, eventListener, maxDroppedFramesToNotify,
) {
    /**
     * Zero means not started. onStarted sets this only while it is zero, so pausing and restarting
     * keeps the count.
     */
    private var inicioMs: Long = 0L
    /**
     * Kept so the injected exception carries the last input format. It stays null until a format
     * arrives.
     */
    private var ultimoFormato: Format? = null

    override fun onStarted() {
        super.onStarted()
        if (inicioMs == 0L) inicioMs = SystemClock.elapsedRealtime()
    }

    override fun onInputFormatChanged(formatHolder: FormatHolder): DecoderReuseEvaluation? {
        ultimoFormato = formatHolder.format
        return super.onInputFormatChanged(formatHolder)
    }

    /**
     * Whole seconds, truncated: 70999 ms elapsed gives 70.
     */
    private fun segundosReproduciendo(): Long =
        if (inicioMs == 0L) 0L else (SystemClock.elapsedRealtime() - inicioMs) / 1000L

    /**
     * Frozen windows are 25–34 s, 65–74 s and 105–114 s. For example, at 70 s, (70-25)%40 = 5 <
     * 10, so the video is frozen.
     */
    private fun congelando(): Boolean =
        falla == FallaPrueba.CONGELON && segundosReproduciendo().let { it >= 25L && (it - 25L) % 40L < 10L }

    override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
        val umbral = when (falla) {
            FallaPrueba.ERROR_70S, FallaPrueba.RECLAMADO_70S -> 70L
            FallaPrueba.ERROR_100S -> 100L
            else -> 0L
        }
        // A threshold of 0 means nothing is thrown; this covers CONGELON.
        if (umbral > 0L && segundosReproduciendo() >= umbral) {
            inicioMs = SystemClock.elapsedRealtime() // reinicia el conteo: la falla se repite cada `umbral` s
            val codigoError = if (falla == FallaPrueba.RECLAMADO_70S) PlaybackException.ERROR_CODE_DECODING_RESOURCES_RECLAIMED else PlaybackException.ERROR_CODE_DECODING_FAILED
            Log.w("LatiinX-BancoPruebas", "falla inyectada: error $codigoError de decodificador tras ${umbral}s")
            // This is thrown before super.render, so the failing call renders nothing.
            throw createRendererException(
                MediaCodecVideoDecoderException(
                    IllegalStateException("falla inyectada (banco de pruebas)"), codecInfo, null,
                ),
                ultimoFormato,
                codigoError,
            )
        }
        super.render(positionUs, elapsedRealtimeUs)
    }

    /**
     * Both overrides must agree during a freeze, because a forced render could otherwise still
     * show a new frame.
     */
    override fun shouldDropOutputBuffer(earlyUs: Long, elapsedRealtimeUs: Long, isLastBuffer: Boolean): Boolean {
        if (congelando()) return true // cada frame nuevo se tira → se ve el último congelado
        return super.shouldDropOutputBuffer(earlyUs, elapsedRealtimeUs, isLastBuffer)
    }

    override fun shouldForceRenderOutputBuffer(earlyUs: Long, elapsedSinceLastRenderUs: Long): Boolean {
        if (congelando()) return false // durante el congelamiento no se fuerza ningún frame
        return super.shouldForceRenderOutputBuffer(earlyUs, elapsedSinceLastRenderUs)
    }
}
