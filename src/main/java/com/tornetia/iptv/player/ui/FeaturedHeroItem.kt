/*
 * Fills the hero banner from the featured movie and its TMDB metadata, either of which may be
 * null. The metadata title is preferred over the VodItem name, and "Sin contenido" is the last
 * fallback. Artwork URLs are built only when a movie is featured. Play goes through
 * FeaturedOpenAction and the secondary button through FeaturedTrailerAction.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.TmdbTrailer
import com.tornetia.iptv.player.data.VodItem

@Composable
internal fun LazyItemScope.FeaturedHeroItem(
	featuredMeta: TmdbMedia?,
	featured: VodItem?,
	featuredOverview: String?,
	onOpenMovie: (VodItem) -> Unit,
	onOpenTrailer: (TmdbTrailer, String) -> Unit,
	detailItem: MutableState<VodItem?>,
) {
	// The secondary label follows the same test as FeaturedTrailerAction: "Trailer" when the
	// metadata has a primaryTrailer, otherwise "Detalles", which opens the detail screen.
	HeroBanner(
		title = featuredMeta?.title ?: featured?.name ?: "Sin contenido",
		subtitle = buildMetaLine(featuredMeta),
		description = featuredOverview,
		posterUrl = featured?.let { movieArtworkUrl(it, featuredMeta) },
		backdropUrl = featured?.let { movieBackdropUrl(it, featuredMeta) },
		onPrimaryClick = FeaturedOpenAction(featured, onOpenMovie),
		primaryLabel = "Reproducir",
		onSecondaryClick = FeaturedTrailerAction(featuredMeta, onOpenTrailer, featured, detailItem),
		secondaryLabel = if (featuredMeta?.primaryTrailer != null) "Trailer" else "Detalles",
	)
}
