/*
 * Draws three building blocks for the platform screens: a fixed-size chip for one platform, the
 * detail header with its back button and clickable hero, and a 2:3 poster tile for rails. Each
 * reads display data from PlatformContentBundle, PlatformGroup or PlatformItem and reports taps
 * only through its callbacks. Images load through Coil's AsyncImage, and a text fallback takes
 * over when a URL is null.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tornetia.iptv.player.data.PlatformGroup
import com.tornetia.iptv.player.ui.theme.LX
import java.util.Locale

/** Fixed-size platform chip on its brand colour: logo or name, and the title count badge. */
@Composable
internal fun PlatformChip(bundle: PlatformContentBundle, width: Dp, height: Dp, onClick: () -> Unit) {
    // The whole chip is the click target; the brand colour fills it behind the logo or the name.
    Surface(
        modifier = Modifier.size(width, height).clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = bundle.platform.brandColor,
        border = BorderStroke(1.dp, LX.borde25),
    ) {
        Box(Modifier.fillMaxSize().padding(8.dp)) {
            // With a logo URL, the image fills the padded box and is fitted rather than cropped;
            // without one, the name is centred in white on up to two lines.
            val logo = bundle.platform.logoUrl
            if (logo != null) {
                AsyncImage(
                    model = logo,
                    contentDescription = bundle.platform.displayName,
                    modifier = Modifier.fillMaxSize().padding(6.dp),
                    contentScale = ContentScale.Fit,
                )
            } else {
                Text(
                    bundle.platform.displayName,
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            // The count badge is drawn last, so it sits above the logo in the top-end corner; the
            // 999.dp radius rounds it into a pill at any size.
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .clip(RoundedCornerShape(999.dp))
                    .background(LX.velo)
            ) {
                PlatformChipTotalText(bundle)()
            }
        }
    }
}

/** Platform header with a back button, above a hero of its first title that opens it. */
@Composable
internal fun PlatformDetailHeader(
    platform: PlatformGroup,
    hero: PlatformItem,
    profile: DeviceProfile,
    onBack: () -> Unit,
    onOpen: (PlatformItem) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Volver") }
            Text(platform.displayName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
        // The hero is 280dp tall on TV and 200dp elsewhere; the brand colour is its background, so
        // it is what shows when there is no image.
        Box(
            Modifier
                .fillMaxWidth()
                .height(if (profile.isTv) 280.dp else 200.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(platform.brandColor)
                .clickable { onOpen(hero) }
        ) {
            // The backdrop is preferred and the poster comes second; with neither, only the brand
            // colour and the gradient are drawn.
            val backdrop = hero.backdropUrl ?: hero.posterUrl
            if (backdrop != null) {
                AsyncImage(model = backdrop, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            // The gradient runs from transparent to the veil colour and sits over the image but
            // under the text column.
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, LX.velo))))
            Column(
                Modifier.align(Alignment.BottomStart).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(hero.title.orEmpty(), fontWeight = FontWeight.Bold, maxLines = 2, style = MaterialTheme.typography.headlineSmall)
                // Blank or zero parts are dropped and the rest are joined with bullets. Example:
                // year "2019", rating 7.46 and genres Drama, Crime, Thriller, War give "2019 • ★
                // 7.5 • Drama, Crime, Thriller", with only three genres kept.
                val meta = listOfNotNull(
                    hero.year.takeIf { it.isNotBlank() },
                    hero.rating.takeIf { it > 0.0 }?.let { "★ " + String.format(Locale.ROOT, "%.1f", it) },
                    hero.genres.take(3).joinToString(", ").takeIf { it.isNotBlank() },
                ).joinToString(" • ")
                // Nothing is drawn when every part was dropped.
                if (meta.isNotBlank()) Text(meta, color = LX.textoApagado, style = MaterialTheme.typography.labelLarge)
                if (!hero.overview.isNullOrBlank()) {
                    Text(hero.overview.orEmpty(), color = LX.textoApagado2, maxLines = 3, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/** Poster tile of a platform rail: poster, title and rating. */
@Composable
internal fun PlatformPosterTile(item: PlatformItem, tileWidth: Dp, onClick: () -> Unit) {
    Column(Modifier.width(tileWidth).clickable(onClick = onClick), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(10.dp))
                .background(LX.superficie),
            contentAlignment = Alignment.Center,
        ) {
            // Without a poster, the tile shows the title's first letter in upper case; a null or
            // empty title leaves the placeholder blank.
            val poster = item.posterUrl
            if (poster != null) {
                AsyncImage(model = poster, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                Text(item.title.orEmpty().take(1).uppercase(), color = LX.textoApagado3, style = MaterialTheme.typography.headlineMedium)
            }
        }
        Text(item.title.orEmpty(), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
        // The rating line appears only for a positive rating; Locale.ROOT keeps a dot as the
        // decimal mark whatever the device locale.
        if (item.rating > 0.0) {
            Text("★ " + String.format(Locale.ROOT, "%.1f", item.rating), color = LX.textoApagado2, style = MaterialTheme.typography.labelSmall)
        }
    }
}
