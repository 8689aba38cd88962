package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.TmdbTrailer

/** Cierra el diálogo y abre el tráiler con el título de TMDB o, si está vacío, el de la serie. */
internal class SeriesDetailTrailerOpenAction(
    private val onDismiss: () -> Unit,
    private val onOpenTrailer: (TmdbTrailer, String?) -> Unit,
    private val trailer: TmdbTrailer,
    private val tmdb: TmdbMedia,
    private val seriesTitle: String,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
        // A TMDB title that is empty or only whitespace falls back to the series title.
        onOpenTrailer(trailer, tmdb.title.ifBlank { seriesTitle })
    }
}
