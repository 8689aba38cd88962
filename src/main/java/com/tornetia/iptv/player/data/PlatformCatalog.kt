/*
 * Defines a fixed catalog of groups, each pairing numeric category ids and extra VOD ids with an
 * accent color and either a logo or an icon. The first eleven entries set a logoUrl built from
 * LOGO_BASE and leave kind at its default. The last six set kind to CATEGORY and give an icon name
 * and iconColor instead of a logo. Callers read the whole list, one of the two kind-filtered
 * views, or look up a single group by id.
 */
package com.tornetia.iptv.player.data

import androidx.compose.ui.graphics.Color

/**
 * Ids are not exclusive to one group. For example, 301 appears in both Netflix and Infantil, and
 * 335 appears in both Infantil and Anime. A lookup from an id to its groups can therefore return
 * several matches, and changing one list does not update the others.
 */
object PlatformCatalog {
    /**
     * Built once, on first access to the object. List order is the order callers see, because both
     * filters keep it. LOGO_BASE is declared further down, but as a const it is inlined, so it is
     * already set here.
     */
    val all: List<PlatformGroup> = listOf(
        PlatformGroup(
            id = "netflix", name = "Netflix",
            categoryIds = listOf(300, 301, 302),
            extraVodIds = listOf(353, 354),
            accentColor = Color(0xFFE50914),
            logoUrl = "$LOGO_BASE/netflix.png",
        ),
        PlatformGroup(
            id = "disney_plus", name = "Disney+",
            categoryIds = listOf(303, 304, 305),
            extraVodIds = listOf(356, 357, 358, 359, 360, 361, 362),
            accentColor = Color(0xFF113CCF),
            logoUrl = "$LOGO_BASE/disney_plus.png",
        ),
        PlatformGroup(
            id = "hbo_max", name = "HBO Max",
            categoryIds = listOf(306, 307),
            extraVodIds = listOf(363, 364, 365, 366),
            accentColor = Color(0xFF7A1FA2),
            logoUrl = "$LOGO_BASE/hbo_max.png",
        ),
        PlatformGroup(
            id = "apple_tv_plus", name = "Apple TV+",
            categoryIds = listOf(311, 312, 313),
            extraVodIds = listOf(370),
            accentColor = Color(0xFF1A1A1A),
            logoUrl = "$LOGO_BASE/apple_tv_plus.png",
        ),
        PlatformGroup(
            id = "prime_video", name = "Prime Video",
            categoryIds = listOf(308, 309, 310),
            extraVodIds = listOf(367, 368),
            accentColor = Color(0xFF00A8E1),
            logoUrl = "$LOGO_BASE/prime_video.png",
        ),
        PlatformGroup(
            id = "paramount_plus", name = "Paramount+",
            categoryIds = listOf(314, 315),
            extraVodIds = listOf(372, 373, 374),
            accentColor = Color(0xFF0064FF),
            logoUrl = "$LOGO_BASE/paramount_plus.png",
        ),
        PlatformGroup(
            id = "hulu", name = "Hulu",
            categoryIds = listOf(316, 317),
            extraVodIds = listOf(421),
            accentColor = Color(0xFF0E1116),
            logoUrl = "$LOGO_BASE/hulu.png",
        ),
        PlatformGroup(
            id = "vix", name = "ViX",
            categoryIds = listOf(318),
            extraVodIds = listOf(414, 415),
            accentColor = Color(0xFF1A1A1A),
            logoUrl = "$LOGO_BASE/vix.png",
        ),
        PlatformGroup(
            id = "universal_plus", name = "Universal+",
            categoryIds = listOf(420),
            extraVodIds = listOf(418, 419),
            accentColor = Color(0xFF8E1432),
            logoUrl = "$LOGO_BASE/universal_plus.png",
        ),
        PlatformGroup(
            id = "fox", name = "Fox",
            categoryIds = listOf(320, 321, 322),
            extraVodIds = listOf(422),
            accentColor = Color(0xFF0033A0),
            logoUrl = "$LOGO_BASE/fox.png",
        ),
        PlatformGroup(
            id = "starz_plus", name = "Starz+",
            categoryIds = listOf(319),
            extraVodIds = listOf(416, 417),
            accentColor = Color(0xFF000000),
            logoUrl = "$LOGO_BASE/starz_plus.png",
        ),
        // ── Category-based groups ──────────────────────────────────────
        PlatformGroup(
            id = "infantil", name = "Infantil",
            categoryIds = listOf(
                301, 304, 309, 312, 315, 321, 333, 334, 335, 336,
            ),
            extraVodIds = listOf(
                354, 357, 359, 365, 368, 373, 392, 394, 395,
                415, 417, 419,
            ),
            accentColor = Color(0xFFFF6B9D),
            kind = PlatformGroup.Kind.CATEGORY,
            icon = "child",
            iconColor = Color(0xFF7E2864),
        ),
        PlatformGroup(
            id = "latino", name = "Latino",
            categoryIds = listOf(337, 338, 339),
            extraVodIds = listOf(396, 397, 398, 399, 400, 401, 402, 403),
            accentColor = Color(0xFFE76F51),
            kind = PlatformGroup.Kind.CATEGORY,
            icon = "globe",
            iconColor = Color(0xFF7E2D1D),
        ),
        PlatformGroup(
            id = "anime", name = "Anime",
            categoryIds = listOf(341, 335),
            extraVodIds = listOf(395),
            accentColor = Color(0xFFE63946),
            kind = PlatformGroup.Kind.CATEGORY,
            icon = "anime",
            iconColor = Color(0xFF6E1A21),
        ),
        PlatformGroup(
            id = "retro", name = "Retro",
            categoryIds = listOf(342),
            extraVodIds = listOf(406, 408),
            accentColor = Color(0xFFA0522D),
            kind = PlatformGroup.Kind.CATEGORY,
            icon = "history",
            iconColor = Color(0xFF4A2615),
        ),
        PlatformGroup(
            id = "estrenos", name = "Estrenos",
            categoryIds = listOf(302, 305, 307, 310, 313, 317, 322, 324, 325),
            extraVodIds = listOf(362, 366, 374, 375, 376),
            accentColor = Color(0xFFE0552E),
            kind = PlatformGroup.Kind.CATEGORY,
            icon = "fire",
            iconColor = Color(0xFF6F2412),
        ),
        PlatformGroup(
            id = "generos", name = "Géneros",
            categoryIds = listOf(326, 327, 328, 329, 330, 331),
            extraVodIds = listOf(
                377, 378, 379, 380, 381, 382, 383, 384, 385, 386, 387, 388, 390, 391,
            ),
            accentColor = Color(0xFF6A4C93),
            kind = PlatformGroup.Kind.CATEGORY,
            icon = "theaters",
            iconColor = Color(0xFF31204D),
        ),
    )

    /**
     * A getter, so each read filters again and returns a new list in catalog order, keeping only
     * the entries whose kind is STREAMING.
     */
    val streaming: List<PlatformGroup> get() = all.filter { it.kind == PlatformGroup.Kind.STREAMING }

    /**
     * Also recomputed on every read. It yields the six CATEGORY entries in catalog order, from
     * Infantil through Géneros.
     */
    val categories: List<PlatformGroup> get() = all.filter { it.kind == PlatformGroup.Kind.CATEGORY }

    /**
     * Scans all entries for an exact, case-sensitive id and returns null when none matches. For
     * example, byId("hulu") finds Hulu, while byId("Hulu") returns null.
     */
    fun byId(id: String): PlatformGroup? = all.firstOrNull { it.id == id }
}

/**
 * Private to this file. Streaming logos are named after the group id plus ".png". Category groups
 * set icon and iconColor instead of logoUrl.
 */
private const val LOGO_BASE = "https://media.example/AndroidApp/platform_logos"
