/*
 * Builds the hero banner at the top of the series list from an optional featured series and its
 * optional TMDB metadata. The text prefers metadata, then the series name, then fixed Spanish
 * fallbacks. Poster and backdrop URLs are built only when a series exists. The secondary button
 * either plays a trailer or opens the series, and its label follows the same trailer test.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.TmdbTrailer

internal class SeriesPaneFeaturedItem(
    private val featuredMeta: TmdbMedia?,
    private val featured: SeriesItem?,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onOpenTrailer: (TmdbTrailer, String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
                                            // The title falls back from the metadata title to the
                                            // series name and then to a placeholder, so the banner
                                            // still renders when nothing is featured.
                                            val title = featuredMeta?.title ?: featured?.name ?: "Sin contenido"
                                            val meta = buildMetaLine(featuredMeta)
                                            val overview = featuredMeta?.overview ?: "Explora series con metadata TMDB y trailers."
                                            // When featured is null, both image URLs are null and
                                            // the primary click does nothing.
                                            HeroBanner(
                                                title = title,
                                                subtitle = meta,
                                                description = overview,
                                                posterUrl = featured?.let { seriesArtworkUrl(it, featuredMeta) },
                                                backdropUrl = featured?.let { seriesBackdropUrl(it, featuredMeta) },
                                                isSeries = true,
                                                onPrimaryClick = { featured?.let(onOpenSeries) },
                                                onSecondaryClick = {
                                                    val trailer = featuredMeta?.primaryTrailer
                                                    if (featuredMeta != null && trailer != null) {
                                                        // The trailer plays only when the metadata and its
                                                        // primary trailer are both present, and the label
                                                        // shows Trailer under that same condition; otherwise
                                                        // the click opens the series.
                                                        onOpenTrailer(trailer, featuredMeta.title)
                                                    } else {
                                                        featured?.let(onOpenSeries)
                                                    }
                                                },
                                                primaryLabel = "Reproducir",
                                                secondaryLabel = if (featuredMeta?.primaryTrailer != null) "Trailer" else "Episodios",
                                            )
    }
}
