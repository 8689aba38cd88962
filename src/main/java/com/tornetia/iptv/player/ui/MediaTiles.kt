/*
 * Draws the shared cards and banners of the browse screens with Compose and Material 3.
 * TileArtwork is the common image box: it loads the URL with Coil's AsyncImage or, when there is
 * none, shows the title's first letter. MediaTile, TvCatalogTile, LiveChannelCompactTile and
 * LiveEventCard wrap it in bordered surfaces; TvCatalogTile adds D-pad focus and key handling.
 * PosterRail lays items in a horizontal row, and HeroBanner stacks a backdrop, a gradient and
 * text. The focus highlight is local state inside each tile.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.ui.theme.LX
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Focusable icon-and-label button of a section header. */
@Composable
internal fun HeaderAction(icon: ImageVector, label: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        // The icon has no content description because the label beside it names the action; the
        // label stays on one line.
        Icon(icon, contentDescription = null)
        Spacer(Modifier.width(4.dp))
        Text(label, maxLines = 1)
    }
}

/**
 * Artwork of a card, or its own placeholder (the title's initial) when there is no URL.
 */
@Composable
private fun TileArtwork(imageUrl: String?, title: String, fit: Boolean, modifier: Modifier) {
    // The surface color fills the box while the image loads, and around a fitted image where it
    // leaves margins.
    Box(modifier.background(LX.superficie), contentAlignment = Alignment.Center) {
        // Only a null URL gives the placeholder letter; any non-null string goes to AsyncImage.
        if (imageUrl != null) {
            // With fit, the image is padded 10dp and scaled to show whole inside the box, as logos
            // need. Otherwise it is cropped to fill the box edge to edge.
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().padding(if (fit) 10.dp else 0.dp),
                contentScale = if (fit) ContentScale.Fit else ContentScale.Crop,
            )
        } else {
            // take(1) gives an empty text for an empty title rather than failing; "noticias" shows
            // "N".
            Text(title.take(1).uppercase(), color = LX.textoApagado3, style = MaterialTheme.typography.headlineMedium)
        }
    }
}

/**
 * Clickable, focusable card: artwork, title and subtitle. Without imageHeight the artwork takes a
 * 2:3 poster shape; fitImage shows the whole picture (channel logos) instead of cropping it.
 */
@Composable
internal fun MediaTile(
    title: String,
    subtitle: String,
    imageUrl: String?,
    imageHeight: Dp = Dp.Unspecified,
    fitImage: Boolean = false,
    onClick: () -> Unit,
) {
    // Tracks hasFocus, so the border also lights when a child inside the card holds focus.
    var focused by remember { mutableStateOf(false) }
    // onFocusChanged sits before clickable so that it sees the focus of the target clickable adds.
    // Focus thickens the border to 2dp in LX.foco.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { focused = it.hasFocus }
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = LX.superficieVelada,
        border = BorderStroke(if (focused) 2.dp else 1.dp, if (focused) LX.foco else LX.borde18),
    ) {
        Column {
            // Without a height the artwork is a 2:3 poster: in a 170dp-wide cell it is 255dp tall.
            val artwork = if (imageHeight == Dp.Unspecified) {
                Modifier.fillMaxWidth().aspectRatio(2f / 3f)
            } else {
                Modifier.fillMaxWidth().height(imageHeight)
            }
            TileArtwork(imageUrl, title, fitImage, artwork)
            Column(Modifier.padding(horizontal = 8.dp, vertical = 6.dp)) {
                Text(title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                // A blank subtitle is left out, so the card loses that line.
                if (subtitle.isNotBlank()) {
                    Text(subtitle, color = LX.textoApagado2, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/** Phone row tile of a channel: logo, title, subtitle and a tag pill. */
@Composable
internal fun LiveChannelCompactTile(
    title: String,
    subtitle: String,
    tag: String,
    imageUrl: String?,
    onClick: () -> Unit,
) {
    // There is no focus tracking here: the border stays 1dp whether or not the tile is focused.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = LX.superficieVelada,
        border = BorderStroke(1.dp, LX.borde18),
    ) {
        Row(
            Modifier.padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 44dp logo box with fitting on, so the whole logo is visible, clipped to rounded
            // corners.
            TileArtwork(imageUrl, title, true, Modifier.size(44.dp).clip(RoundedCornerShape(8.dp)))
            // weight(1f) gives the texts all the width left after the logo, so a long title
            // ellipsizes instead of pushing the row wider.
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                // The subtitle is drawn even when blank, unlike in MediaTile.
                Text(subtitle, color = LX.textoApagado2, maxLines = 1, style = MaterialTheme.typography.labelSmall)
                // Under the texts, so the title keeps its room in a narrow rail tile.
                Text(
                    tag,
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(LX.acentoBorde)
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * TV catalog tile: focus selects it (onFocused), D-pad Left calls onMoveLeft when given (first
 * column), a click calls onClick.
 */
@Composable
internal fun TvCatalogTile(
    modifier: Modifier,
    title: String,
    subtitle: String,
    artworkUrl: String?,
    isSelected: Boolean,
    onFocused: () -> Unit,
    onMoveLeft: (() -> Unit)?,
    onClick: () -> Unit,
) {
    // Tracks isFocused of this tile's own focus target, not hasFocus as in MediaTile.
    var focused by remember { mutableStateOf(false) }
    // Focus decides the border color ahead of selection, while either one gives the 2dp width: a
    // selected tile without focus gets a 2dp LX.texto border, and a focused one gets LX.foco.
    Surface(
        modifier = modifier
            .onFocusChanged {
                focused = it.isFocused
                // onFocused runs on every gain of focus, so moving focus onto a tile is what
                // selects it.
                if (it.isFocused) onFocused()
            }
            .onPreviewKeyEvent { event ->
                if (onMoveLeft != null && event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft) {
                    // Only a key-down of D-pad Left is consumed, and only when onMoveLeft is
                    // given. Returning true stops the default focus move to the left; every other
                    // key falls through with false.
                    onMoveLeft()
                    true
                } else {
                    false
                }
            }
            .focusable()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = if (isSelected) LX.seleccionRelleno else LX.superficieVelada,
        border = BorderStroke(if (focused || isSelected) 2.dp else 1.dp, if (focused) LX.foco else if (isSelected) LX.texto else LX.borde18),
    ) {
        Column {
            // Catalog tiles always show cropped 2:3 posters.
            TileArtwork(artworkUrl, title, false, Modifier.fillMaxWidth().aspectRatio(2f / 3f))
            Column(Modifier.padding(horizontal = 8.dp, vertical = 6.dp)) {
                Text(title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                if (subtitle.isNotBlank()) {
                    Text(subtitle, color = LX.textoApagado2, maxLines = 1, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/**
 * Titled horizontal rail of movie or series posters; each item is keyed by its id and position.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun <T : Any> PosterRail(
    title: String,
    profile: DeviceProfile,
    items: List<T>,
    itemId: (T) -> String,
    displayMetadata: Map<String, TmdbMedia>,
    onSelect: (T) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        // The content callback hands items back untyped. The cast to T is unchecked, which the
        // Suppress annotation on the function covers.
        val content = PosterRailItemContent(items, profile, displayMetadata) { onSelect(it as T) }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each key is built by uniqueListKey from the item's id together with its index. The
            // key lambda reads items[index], so count must match items.size.
            items(count = items.size, key = { index -> uniqueListKey(itemId(items[index]), index) }) { index ->
                content.invoke(this, index)
            }
        }
    }
}

/**
 * Hero with backdrop and gradient, poster, title, subtitle, description and two actions.
 */
@Composable
internal fun HeroBanner(
    title: String,
    subtitle: String,
    description: String?,
    posterUrl: String?,
    backdropUrl: String?,
    isSeries: Boolean = false,
    compact: Boolean = false,
    onPrimaryClick: () -> Unit,
    primaryLabel: String,
    onSecondaryClick: () -> Unit,
    secondaryLabel: String,
) {
    // The banner is 190dp tall when compact and 260dp otherwise, clipped to 16dp corners so the
    // backdrop and gradient follow the rounding.
    Box(
        Modifier
            .fillMaxWidth()
            .height(if (compact) 190.dp else 260.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(LX.superficie)
    ) {
        // Without a backdrop, the surface color of the Box shows through.
        if (backdropUrl != null) {
            AsyncImage(
                model = backdropUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // Box draws its children in order, so this gradient lies over the backdrop and under the
        // text row, shading from LX.velo on the left to clear on the right.
        Box(
            Modifier
                .fillMaxSize()
                .background(Brush.horizontalGradient(listOf(LX.velo, Color.Transparent)))
        )
        // Bottom alignment keeps the poster and the text against the lower edge of the banner.
        Row(
            Modifier.fillMaxSize().padding(if (compact) 10.dp else 16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            if (posterUrl != null) {
                AsyncImage(
                    model = posterUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .width(if (compact) 90.dp else 130.dp)
                        .aspectRatio(2f / 3f)
                        .clip(RoundedCornerShape(10.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The kind label comes only from isSeries, which defaults to "PELÍCULA".
                Text(
                    if (isSeries) "SERIE" else "PELÍCULA",
                    color = LX.activo,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelMedium,
                )
                Text(
                    title,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = if (compact) MaterialTheme.typography.titleLarge else MaterialTheme.typography.headlineSmall,
                )
                if (subtitle.isNotBlank()) {
                    Text(subtitle, color = LX.textoApagado, maxLines = 1, style = MaterialTheme.typography.labelLarge)
                }
                // isNullOrBlank hides both a missing and a blank description; compact banners
                // allow 2 lines, others 3.
                if (!description.isNullOrBlank()) {
                    Text(
                        description,
                        color = LX.textoApagado2,
                        maxLines = if (compact) 2 else 3,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The primary button gets the accent fill with white text; the secondary one
                    // keeps the outlined default.
                    Button(
                        onClick = onPrimaryClick,
                        colors = ButtonDefaults.buttonColors(containerColor = LX.acento, contentColor = Color.White),
                    ) {
                        with(HeroPrimaryLabel(primaryLabel)) { Content() }
                    }
                    OutlinedButton(onClick = onSecondaryClick) {
                        with(HeroSecondaryLabel(secondaryLabel)) { Content() }
                    }
                }
            }
        }
    }
}

/** Card of a live event: logo, channel name, event time and the "EN VIVO" tag. */
@Composable
internal fun LiveEventCard(channel: LiveChannel, eventAtMillis: Long, onClick: () -> Unit) {
    // The card has a fixed 220dp width, since a horizontal row does not bound the width of its
    // items.
    Surface(
        modifier = Modifier.width(220.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = LX.superficieVelada,
        border = BorderStroke(1.dp, LX.borde18),
    ) {
        Row(
            Modifier.padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TileArtwork(channel.icon.firstNonBlankUrl(), channel.name, true, Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // The "EN VIVO" pill uses a fixed red color rather than a theme color, with white
                // bold text.
                Text(
                    "EN VIVO",
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(Color(0xFFD1112B))
                        .padding(horizontal = 6.dp, vertical = 1.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(channel.name, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                // 0 is the no-time value from liveEventTimeMillis, so a card whose channel name
                // has no time shows no time line. Otherwise the time is formatted in the default
                // time zone, the same one the Calendar used: today's 21:30 shows as "21:30".
                if (eventAtMillis > 0L) {
                    Text(
                        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(eventAtMillis)),
                        color = LX.textoApagado2,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
