/*
 * Builds the app's Material 3 theme: a fixed dark color scheme, two bundled font families and a
 * type set made from them, all handed to MaterialTheme by RemotoTheme. Composables inside read
 * them through MaterialTheme.colorScheme and MaterialTheme.typography. Nothing here checks the
 * system dark-mode setting, so the scheme is always the dark one.
 */
package com.tornetia.iptv.player.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.tornetia.iptv.player.R

// Esquema oscuro de Material con los colores de la paleta propia.
private val RemotoColors: ColorScheme = darkColorScheme(
    primary = Color(0xFFF5455C),
    onPrimary = Color.White,
    secondary = Color(0xFF45C0E6),
    onSecondary = Color(0xFF001721),
    background = Color(0xFF0C0A11),
    onBackground = Color(0xFFF4F1F8),
    surface = Color(0xFF17141F),
    onSurface = Color(0xFFF4F1F8),
    surfaceVariant = Color(0xFF241E31),
    onSurfaceVariant = Color(0xFFD9D4E2),
    error = Color(0xFFFC6C65),
    outline = Color(0xFF7B7391),
)

// Dos familias tipograficas: Satoshi para titulos y cuerpo, Clash para los
// encabezados.
private val SatoshiFamily = FontFamily(
    Font(R.font.satoshi_regular, FontWeight.Normal),
    Font(R.font.satoshi_regular, FontWeight.Light),
    Font(R.font.satoshi_medium, FontWeight.Medium),
    Font(R.font.satoshi_bold, FontWeight.Bold),
)

/**
 * Only Medium, SemiBold and Bold are mapped, so any other weight asked of this family is matched
 * by Compose to the closest of these three files rather than failing.
 */
private val ClashFamily = FontFamily(
    Font(R.font.clash_medium, FontWeight.Medium),
    Font(R.font.clash_semibold, FontWeight.SemiBold),
    Font(R.font.clash_bold, FontWeight.Bold),
)

// Los encabezados van en Clash; los titulos y el cuerpo en Satoshi. Ningun
// estilo fija el color.
private val headlineLargeStyle = TextStyle(
    fontFamily = ClashFamily,
    fontWeight = FontWeight.Bold,
    fontSize = 42.sp,
    letterSpacing = 0.2.sp,
)
private val headlineMediumStyle = TextStyle(
    fontFamily = ClashFamily,
    fontWeight = FontWeight.Bold,
    fontSize = 30.sp,
    letterSpacing = 0.1.sp,
)
/**
 * Unlike the two larger headlines, this one uses Medium, so the weight drops as the size drops.
 */
private val headlineSmallStyle = TextStyle(
    fontFamily = ClashFamily,
    fontWeight = FontWeight.Medium,
    fontSize = 24.sp,
)
private val titleLargeStyle = TextStyle(
    fontFamily = SatoshiFamily,
    fontWeight = FontWeight.Medium,
    fontSize = 21.sp,
)
private val titleMediumStyle = TextStyle(
    fontFamily = SatoshiFamily,
    fontWeight = FontWeight.Medium,
    fontSize = 18.sp,
)

/**
 * SatoshiFamily maps Light to satoshi_regular, so this style and the two smaller body styles
 * render from the same file as Normal text, and only their sizes tell them apart.
 */
private val bodyLargeStyle = TextStyle(
    fontFamily = SatoshiFamily,
    fontWeight = FontWeight.Light,
    fontSize = 16.sp,
)
private val bodyMediumStyle = TextStyle(
    fontFamily = SatoshiFamily,
    fontWeight = FontWeight.Light,
    fontSize = 14.sp,
)
private val bodySmallStyle = TextStyle(
    fontFamily = SatoshiFamily,
    fontWeight = FontWeight.Light,
    fontSize = 12.sp,
)

/**
 * Roles not passed here, such as the display styles, titleSmall and the label styles, keep the
 * Material 3 defaults and so use neither Satoshi nor Clash.
 */
private val RemotoTypography = Typography(
    headlineLarge = headlineLargeStyle,
    headlineMedium = headlineMediumStyle,
    headlineSmall = headlineSmallStyle,
    titleLarge = titleLargeStyle,
    titleMedium = titleMediumStyle,
    bodyLarge = bodyLargeStyle,
    bodyMedium = bodyMediumStyle,
    bodySmall = bodySmallStyle,
)

/**
 * Wrap a screen's root in this so Material components inside pick up RemotoColors and
 * RemotoTypography; anything composed outside it gets Material's default scheme and type.
 */
@Composable
fun RemotoTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = RemotoColors,
        typography = RemotoTypography,
        content = content,
    )
}
