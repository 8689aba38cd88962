/*
 * Draws the home screen's preview card as one stacked Box: a background layer, a gradient scrim,
 * then either a fallback icon or a corner badge, and a caption at the bottom start. The background
 * follows a fixed order: the mini player when previewPlaybackUrl is non-blank and previewAutoplay
 * is true, otherwise the image when previewImage is non-blank, otherwise nothing. The
 * fallback-icon branch and the badge text repeat these same tests, so all three must change
 * together. Every input comes through the constructor, and invoke() must run inside a composition.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.ui.theme.LX

/**
 * Every field is a constructor val, so invoke() only sees changed inputs through a new instance.
 */
internal class HomeScenePreviewContent(
  private val previewPlaybackUrl: String,
  private val previewAutoplay: Boolean,
  private val playbackUserAgent: String,
  private val state: AppUiState,
  private val previewImage: String?,
  private val largeTvLayout: Boolean,
  private val previewFallbackIconSize: Dp,
  private val previewChannel: LiveChannel?,
  private val previewTitleStyle: TextStyle,
  private val appSubtitle: String,
  private val previewSubtitleStyle: TextStyle,
) {

  @Composable
  operator fun invoke() {
    Box {
      // A blank URL or disabled autoplay falls through to the image; for example, a valid URL with
      // previewAutoplay false still shows the image, not the player.
      if (previewPlaybackUrl.isNotBlank() && previewAutoplay) {
        HomeLiveMiniPlayer(
          previewPlaybackUrl,
          playbackUserAgent,
          state.livePlaybackSettings,
          Modifier.fillMaxSize(),
        )
      } else if (!previewImage.isNullOrBlank()) {
        // Crop fills the whole card and trims image edges where the aspect ratios differ.
        AsyncImage(
          model = previewImage,
          contentDescription = null,
          modifier = Modifier.fillMaxSize(),
          contentScale = ContentScale.Crop,
        )
      }

      // The scrim is drawn after the background so it sits above the player or the image; it is
      // still drawn when neither exists, beneath the fallback overlay.
      Box(
        modifier =
          Modifier.fillMaxSize()
            .background(
              Brush.verticalGradient(
                colors =
                  listOf(
                    Color(0x9916121F),
                    Color(0x4416121F),
                    Color(0xAA16121F),
                  )
              )
            )
      )

      // The icon appears when neither the player nor an image is drawn.
      if (!(previewPlaybackUrl.isNotBlank() && previewAutoplay) && previewImage.isNullOrBlank()) {
        Box(
          modifier = Modifier.fillMaxSize().background(Color(0xA313101A)),
          contentAlignment = Alignment.Center,
        ) {
          Icon(
            imageVector = Icons.Rounded.LiveTv,
            contentDescription = null,
            modifier = Modifier.size(previewFallbackIconSize),
            tint = Color(0xFFE8E3F4),
          )
        }
      } else {
        // This uses the same test as the player branch, so "EN VIVO" appears only with the live
        // player and "VISTA PREVIA" only with the image.
        val badgeText = if (previewPlaybackUrl.isNotBlank() && previewAutoplay) {
          "EN VIVO"
        } else {
          "VISTA PREVIA"
        }
        // The badge sits at the top end of the outer Box, and its padding grows from 10.dp to
        // 14.dp on large TV layouts.
        Surface(
          modifier =
            Modifier.align(Alignment.TopEnd)
              .padding(if (largeTvLayout) 14.dp else 10.dp),
          shape = RoundedCornerShape(999.dp),
          color = Color(0xCC120F1A),
          border = BorderStroke(1.dp, LX.borde25),
        ) {
          // The badge object is constructed and invoked in place.
          HomeSceneTvPreviewBadge(largeTvLayout, badgeText)()
        }
      }

      Column(
        modifier = Modifier.align(Alignment.BottomStart).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
      ) {
        // A null channel and a blank name both fall back to "SAMPLE CHANNEL", because ifBlank
        // turns a blank name into null so the elvis operator applies.
        Text(
          text = previewChannel?.name?.ifBlank { null } ?: "SAMPLE CHANNEL",
          style = previewTitleStyle,
          fontWeight = FontWeight.Bold,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
        )
        // The " • Vista previa" suffix is always appended, and one line with Ellipsis cuts off a
        // long subtitle.
        Text(
          text = "$appSubtitle • Vista previa",
          style = previewSubtitleStyle,
          color = Color(0xFFDDD8E9),
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
        )
      }
    }
  }
}
