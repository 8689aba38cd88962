package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem
import java.text.Normalizer
import java.util.Locale

/**
 * Lazy-list key unique per (id, position), so repeated ids at different positions never collide.
 */
internal fun uniqueListKey(id: String, index: Int): Any = "${id}_$index"

/**
 * The first non-blank URL of the candidates in this string (trimmed), or null when there is none.
 */
internal fun String.firstNonBlankUrl(): String? =
    split(',', '|', '\n').map { it.trim() }.firstOrNull { it.isNotBlank() }

/**
 * Short card line: year and rating, e.g. "2021 • ★ 7.4"; empty without metadata.
 */
internal fun buildCardLine(media: TmdbMedia?): String {
    if (media == null) return ""
    return listOfNotNull(
        media.year.takeIf { it.isNotBlank() },
        media.rating.takeIf { it > 0.0 }?.let { "★ " + String.format(Locale.ROOT, "%.1f", it) },
    ).joinToString(" • ")
}

/**
 * Hero meta line: year, rating and the first genres, e.g. "2021 • ★ 7.4 • Drama, Crimen".
 */
internal fun buildMetaLine(media: TmdbMedia?): String {
    if (media == null) return ""
    return listOfNotNull(
        buildCardLine(media).takeIf { it.isNotBlank() },
        media.genres.take(3).joinToString(", ").takeIf { it.isNotBlank() },
    ).joinToString(" • ")
}

/** TMDB poster first, then the provider's icon. */
internal fun movieArtworkUrl(item: VodItem, media: TmdbMedia?): String? =
    media?.posterUrl?.takeIf { it.isNotBlank() } ?: item.streamIcon.firstNonBlankUrl()

/** TMDB backdrop first, then the poster. */
internal fun movieBackdropUrl(item: VodItem, media: TmdbMedia?): String? =
    media?.backdropUrl?.takeIf { it.isNotBlank() } ?: movieArtworkUrl(item, media)

/** TMDB poster first, then the provider's cover. */
internal fun seriesArtworkUrl(item: SeriesItem, media: TmdbMedia?): String? =
    media?.posterUrl?.takeIf { it.isNotBlank() } ?: item.cover.firstNonBlankUrl()

/** TMDB backdrop first, then the poster. */
internal fun seriesBackdropUrl(item: SeriesItem, media: TmdbMedia?): String? =
    media?.backdropUrl?.takeIf { it.isNotBlank() } ?: seriesArtworkUrl(item, media)

/**
 * Lowercases and strips diacritics, so "Acción" and "accion" match.
 */
internal fun normalizeSearchText(value: String): String =
    Normalizer.normalize(value.trim().lowercase(), Normalizer.Form.NFD).replace("\\p{M}+".toRegex(), "")

/**
 * Normalized haystack of a series: its name and the TMDB titles, aliases, year and genres.
 */
internal fun buildSeriesSearchBlob(item: SeriesItem, media: TmdbMedia?): String =
    normalizeSearchText(
        listOfNotNull(item.name, media?.title, media?.originalTitle, media?.year)
            .plus(media?.aliases.orEmpty())
            .plus(media?.genres.orEmpty())
            .joinToString(" ")
    )

/** Same haystack for a movie. */
internal fun buildMovieSearchBlob(item: VodItem, media: TmdbMedia?): String =
    normalizeSearchText(
        listOfNotNull(item.name, item.streamId, media?.title, media?.originalTitle, media?.year)
            .plus(media?.aliases.orEmpty())
            .plus(media?.genres.orEmpty())
            .joinToString(" ")
    )
