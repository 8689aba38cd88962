/*
 * Holds fixed interface colors in a singleton that screens read directly, apart from the
 * MaterialTheme scheme, so editing these values leaves RemotoColors unchanged.
 */
package com.tornetia.iptv.player.ui.theme

import androidx.compose.ui.graphics.Color

// Paleta de colores de la interfaz, compartida por todas las pantallas.
object LX {
    /**
     * Same ARGB value as primary in RemotoColors, but declared separately, so both must be edited
     * to stay matched.
     */
    val acento = Color(0xFFF5455C)
    val acentoIntenso = Color(0xFFF02843)
    /**
     * Alpha 0x44 is 68/255, about 27% of the accent.
     */
    val acentoBorde = Color(0x44F5455C)

    val foco = Color(0xFFFFB19F)
    val focoSuave = Color(0xFFFF9F8A)
    val activo = Color(0xFFFF99A7)
    val seleccionRelleno = Color(0xFF814537)

    val superficie = Color(0xFF201B2D)
    val superficieVelada = Color(0x5B211B2E)
    val velo = Color(0xCC000000)

    // Tonos del texto por protagonismo.
    val texto = Color(0xFFF3F0F9)
    val textoApagado = Color(0xFFDDD9E6)
    val textoApagado2 = Color(0xFFCCC7D8)
    val textoApagado3 = Color(0xFFBFBACB)

    /**
     * Each suffix gives the white's opacity: 0x24 is 36/255, about 14%, and 0x40 is 64/255, 25%.
     */
    val borde14 = Color(0x24FFFFFF)
    val borde18 = Color(0x2FFFFFFF)
    val borde19 = Color(0x30FFFFFF)
    val borde20 = Color(0x33FFFFFF)
    val borde25 = Color(0x40FFFFFF)

    val exito = Color(0xFFD2FFB8)
}
