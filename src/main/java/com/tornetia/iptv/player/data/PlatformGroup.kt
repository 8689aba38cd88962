package com.tornetia.iptv.player.data

import androidx.compose.ui.graphics.Color

// Modelo dos perfis — agrupamentos de categorias de séries e filmes por plataforma
// ou por uma categoria inteira.
data class PlatformGroup(
    val id: String,
    val displayName: String,
    val seriesCategoryIds: List<Int> = emptyList(),
    val moviesCategoryIds: List<Int> = emptyList(),
    val brandColor: Color,
    val logoUrl: String? = null,
    // ID da decoração associada à plataforma; null quando não há.
    val decorationId: String? = null,
    // Cor secundária opcional da plataforma.
    val brandColorAccent: Color? = null,
    // STREAMING = plataforma; CATEGORY = categoria inteira virando perfil.
    val kind: Kind = Kind.STREAMING,
) {
    enum class Kind { STREAMING, CATEGORY }

    // Forma usada por PlatformCatalog: las series salen de categoryIds; las películas, de
    // categoryIds más extraVodIds.
    constructor(
        id: String,
        name: String,
        categoryIds: List<Int>,
        extraVodIds: List<Int> = emptyList(),
        accentColor: Color,
        logoUrl: String? = null,
        kind: Kind = Kind.STREAMING,
        icon: String? = null,
        iconColor: Color? = null,
    ) : this(id, name, categoryIds, categoryIds + extraVodIds, accentColor, logoUrl, icon, iconColor, kind)

    /**
     * False for an empty list; a group may have neither movies nor series.
     */
    val hasMovies: Boolean get() = moviesCategoryIds.isNotEmpty()
    val hasSeries: Boolean get() = seriesCategoryIds.isNotEmpty()

    // Sets cacheados dos ids de categoria como texto, calculados uma vez na criação.
    private val seriesCategoryIdSet: Set<String> = seriesCategoryIds.map { it.toString() }.toSet()
    /**
     * Duplicates collapse, so moviesCategoryIds [7, 7, 30] gives {"7", "30"}.
     */
    private val moviesCategoryIdSet: Set<String> = moviesCategoryIds.map { it.toString() }.toSet()

    /**
     * Returns the cached set without rebuilding it; copy() reruns the initializers, so the sets
     * follow the new lists.
     */
    fun getSeriesCategoryIdSet(): Set<String> = seriesCategoryIdSet
    fun getMoviesCategoryIdSet(): Set<String> = moviesCategoryIdSet
}
