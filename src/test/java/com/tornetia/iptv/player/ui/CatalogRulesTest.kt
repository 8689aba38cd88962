/*
 * Checks the pure rules behind the home panes, with plain JUnit: normalizeSearchText, the search
 * blobs built from catalog items plus optional TmdbMedia, DetailFilterState's active count, and
 * PlatformCatalog grouping. The media helper fills a TmdbMedia with fixed values apart from the
 * title, original title, aliases and genres the tests vary.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.PlatformCatalog
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.TmdbMediaType
import com.tornetia.iptv.player.data.VodItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules the home panes rest on: search normalisation, the detail filter state, platform grouping. */
class CatalogRulesTest {
    private fun media(title: String, original: String = "", aliases: List<String> = emptyList(), genres: List<String> = emptyList()) =
        TmdbMedia(1, TmdbMediaType.Movie, title, original, aliases, "", 7.0, "1999", "", "", genres, emptyList())

    @Test
    fun searchTextIgnoresCaseAccentsAndOuterSpaces() {
        // Text is lowercased, stripped of accents and trimmed at both ends, while inner spaces
        // stay.
        assertEquals("accion y cancion", normalizeSearchText("  ACCIÓN y Canción "))
        val movie = buildMovieSearchBlob(VodItem("301", "Matrix (1999)", "20", "", "mkv", ""), media("Matrix", "The Matrix", listOf("Matriz"), listOf("Ciencia ficción")))
        // The provider name, the stream id and TMDB's titles, aliases, year and genres are all searchable.
        listOf("matrix (1999)", "301", "the matrix", "matriz", "1999", "ciencia ficcion").forEach { assertTrue(it, it in movie) }
        val series = buildSeriesSearchBlob(SeriesItem("401", "Casa de Papel", "30", ""), media("La casa", "Money Heist", genres = listOf("Drama")))
        listOf("casa de papel", "money heist", "drama").forEach { assertTrue(it, it in series) }
        // Unlike the movie blob, the series blob leaves out the series id.
        assertFalse("401" in series)
        // With no TmdbMedia the blob is just the normalised name.
        assertEquals("vecinos", buildSeriesSearchBlob(SeriesItem("402", "Vecinos", "31", ""), null))
    }

    @Test
    fun filterStateCountsEachActiveCheck() {
        assertFalse(DetailFilterState().isActive)
        assertEquals(0, DetailFilterState().activeCount)
        listOf(
            DetailFilterState(sort = DetailSortMode.NEWEST),
            DetailFilterState(type = DetailTypeFilter.SERIES),
            DetailFilterState(minRating = 7f),
            DetailFilterState(minYear = 2000),
            DetailFilterState(genres = setOf("Drama")),
        ).forEach { assertTrue(it.isActive); assertEquals(1, it.activeCount) }
        // Each field that differs from its default counts once, so setting all five gives 5 and
        // the default state gives 0.
        assertEquals(5, DetailFilterState(DetailSortMode.OLDEST, DetailTypeFilter.MOVIES, 5f, 1990, setOf("Drama")).activeCount)
    }

    @Test
    fun platformGroupsSeriesByCategoryIdsAndMoviesAlsoByExtraIds() {
        val netflix = PlatformCatalog.byId("netflix")!!
        assertEquals(setOf("300", "301", "302"), netflix.getSeriesCategoryIdSet())
        // The movie set adds categories 353 and 354 to the series set.
        assertEquals(setOf("300", "301", "302", "353", "354"), netflix.getMoviesCategoryIdSet())
        // Groups overlap: 301 is Netflix's and Infantil's.
        assertEquals(listOf("netflix", "infantil"), PlatformCatalog.all.filter { "301" in it.getSeriesCategoryIdSet() }.map { it.id })
        // PlatformCatalog.categories holds exactly these six groups, in this order.
        assertEquals(listOf("infantil", "latino", "anime", "retro", "estrenos", "generos"), PlatformCatalog.categories.map { it.id })
    }
}
