/*
 * Exercises RemotoRepository directly against StandInServer. setUp starts a fresh server and
 * AppPreferences for each test; tearDown stops the server and resets LivePlaybackFlags.vlcReload,
 * a global that applying an access code changes. Most tests start from signedIn, which follows the
 * order the repository expects: bootstrap for the bootstrap config, applyAccessCode for the code's
 * config, then login for the auth response. Assertions cover ordering and filtering rules, and the
 * server's request log shows where a call made no request or went to a fallback endpoint.
 */
package com.tornetia.iptv.player.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tornetia.iptv.player.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** The repository's rules against the stand-in services (stubs/test). */
@RunWith(AndroidJUnit4::class)
class RemotoRepositoryTest {
    private lateinit var server: StandInServer
    private lateinit var prefs: AppPreferences
    private lateinit var repository: RemotoRepository

    @Before
    fun setUp() {
        server = StandInServer.start().pointAppHere()
        prefs = AppPreferences(ApplicationProvider.getApplicationContext())
        repository = RemotoRepository(prefs)
    }

    @After
    fun tearDown() {
        server.stop()
        LivePlaybackFlags.vlcReload = true
    }

    /**
     * Each !! and cast fails the test at once if any of the three steps does not succeed.
     */
    private fun signedIn(): Pair<AppConfig, XtreamAuthResponse> = runBlocking {
        val bootstrapConfig = (repository.bootstrap() as BootstrapState.NeedCode).bootstrapConfig
        val config = repository.applyAccessCode(bootstrapConfig, StandInServer.ACCESS_CODE)!!
        config to repository.login(config, StandInServer.USERNAME, StandInServer.PASSWORD)!!
    }

    @Test
    fun codeLoginAndSessionDecideWhereBootstrapLands() = runBlocking {
        // With nothing stored, bootstrap asks for a code and its bootstrap config lists no
        // servers.
        val first = repository.bootstrap() as BootstrapState.NeedCode
        assertTrue(first.bootstrapConfig.appDns.isEmpty())
        // A rejected code returns null and stores no access code.
        assertNull(repository.applyAccessCode(first.bootstrapConfig, "WRONG"))
        assertEquals("", prefs.accessCode)

        val config = repository.applyAccessCode(first.bootstrapConfig, StandInServer.ACCESS_CODE)!!
        assertEquals(server.baseUrl, config.appDns.single().url)
        // The config for this code turns VLC reload off globally; tearDown restores it.
        assertEquals(false, LivePlaybackFlags.vlcReload)
        // A stored code without a session lands on login with the same raw config JSON.
        val needLogin = repository.bootstrap() as BootstrapState.NeedLogin
        assertEquals(config.rawJson, needLogin.config.rawJson)
        assertNull(repository.login(config, StandInServer.USERNAME, "wrong"))

        repository.login(config, StandInServer.USERNAME, StandInServer.PASSWORD)!!
        val ready = repository.bootstrap() as BootstrapState.Ready
        val prepared = ready.prepared
        // The channel order is not numeric: 106 comes before 105.
        assertEquals(listOf("101", "102", "103", "104", "106", "105"), prepared.liveChannels.map { it.streamId })
        assertEquals(listOf("101", "104", "103"), prepared.mostViewedChannels.map { it.streamId })
        assertEquals("101", prepared.defaultPreviewChannel?.streamId)
        // The synthetic MostViewed and All categories come first, ahead of the server's category
        // ids.
        assertEquals(listOf("MostViewed", "All", "10", "11", "12", "450"), prepared.liveCategories.map { it.categoryId })
        assertEquals(listOf("20", "21"), prepared.movieCategories.map { it.categoryId })
        assertEquals(listOf("30", "31"), prepared.tvShowCategories.map { it.categoryId })

        repository.logout()
        // Logout keeps the code, so bootstrap lands on login again rather than on activation.
        assertTrue(repository.bootstrap() is BootstrapState.NeedLogin)
    }

    @Test
    fun backendDownOrCodeRevoked() = runBlocking {
        val (config, _) = signedIn()
        val liveUrl = ServiceSettings.configUrl
        // Port 1 on loopback is unreachable, so fetching the config fails.
        ServiceSettings.configUrl = "http://127.0.0.1:1/config"
        // A stored code keeps its stored config; without a code there is nothing to show.
        assertTrue(repository.bootstrap() is BootstrapState.Ready)
        prefs.accessCode = ""
        // With no stored code, the failure surfaces as an exception carrying the user-facing
        // message.
        val failure = runCatching { repository.bootstrap() }.exceptionOrNull()
        assertEquals("No se pudo cargar la configuracion", failure?.message)

        ServiceSettings.configUrl = liveUrl
        // A code the server rejects sends bootstrap back to activation even with a cached config,
        // and clears the stored code.
        prefs.accessCode = "REVOKED"
        prefs.cdataJson = config.rawJson
        assertTrue(repository.bootstrap() is BootstrapState.NeedCode)
        assertEquals("", prefs.accessCode)
    }

    @Test
    fun categoryRulesForChannelsMoviesAndSeries() = runBlocking {
        val (config, auth) = signedIn()
        val data = repository.prepareData(config, auth)
        // "ALL" in upper case selects all six channels, while "Fav" selects none.
        assertEquals(6, repository.filterChannelsByCategory(data, "ALL").size)
        assertEquals(data.mostViewedChannels, repository.filterChannelsByCategory(data, "MostViewed"))
        assertEquals(emptyList<LiveChannel>(), repository.filterChannelsByCategory(data, "Fav"))
        assertEquals(listOf("101", "102"), repository.filterChannelsByCategory(data, "10").map { it.streamId })

        // A "fav" category returns empty without any request, as the unchanged request count
        // shows.
        val before = server.requests.size
        assertEquals(emptyList<VodItem>(), repository.fetchMovies("fav", auth))
        assertEquals(before, server.requests.size)
        assertEquals(listOf("301", "302", "303"), repository.fetchMovies("All", auth).map { it.streamId })
        assertEquals(listOf("301", "302"), repository.fetchMovies("20", auth).map { it.streamId })
        assertEquals(listOf("402"), repository.fetchSeries("31", auth).map { it.seriesId })
    }

    @Test
    fun episodesAndEpgComeInOrderWithTheirFallbacks() = runBlocking {
        val (_, auth) = signedIn()
        // Episodes come sorted by season, then within each season by episode: 4001 to 4003, then
        // 4011 and 4012.
        val episodes = repository.fetchSeriesEpisodes("401", auth)
        assertEquals(listOf("4001", "4002", "4003", "4011", "4012"), episodes.map { it.episodeId })
        assertEquals(listOf(1, 1, 1, 2, 2), episodes.map { it.seasonNumber })

        // Asks for two entries: the programme on now, with a real start time, and the next one.
        val nowAndNext = repository.fetchLiveEpg("101", auth, 2)
        assertEquals(listOf("Titulares", "Economia"), nowAndNext.map { it.title })
        assertTrue(nowAndNext.first().nowPlaying && nowAndNext.first().startTimeMs > 0)
        // Channel 104 has only past programmes: the short EPG is empty, the simple table is not.
        assertEquals(listOf("Documental", "Cine clasico"), repository.fetchLiveEpg("104", auth, 2).map { it.title })
        // The last request shows the fallback went to the simple data table.
        assertTrue(server.requests.last().contains("action=get_simple_data_table&stream_id=104"))

        val before = server.requests.size
        // A blank stream id or series id returns an empty list and sends no request.
        assertEquals(emptyList<EpgProgram>(), repository.fetchLiveEpg(" ", auth, 2))
        assertEquals(emptyList<SeriesEpisode>(), repository.fetchSeriesEpisodes("", auth))
        assertEquals(before, server.requests.size)
    }

    @Test
    fun streamUrlsFollowTheFormatPreference() = runBlocking {
        val (config, auth) = signedIn()
        val channels = repository.prepareData(config, auth).liveChannels.associateBy { it.streamId }
        val live = "${server.baseUrl}/live/demo/demo-pass"
        // With no stored preference the first format differs by channel: ts first for 101, m3u8
        // first for 102.
        assertEquals(listOf("$live/101.ts", "$live/101.m3u8"), repository.buildLivePlaybackCandidates(auth, channels.getValue("101")))
        assertEquals(listOf("$live/102.m3u8", "$live/102.ts"), repository.buildLivePlaybackCandidates(auth, channels.getValue("102")))
        // A stored preference puts its format first even for a channel whose default favours the
        // other.
        prefs.liveStreamFormatPreference = LiveStreamFormatPreference.M3U8
        assertEquals("$live/101.m3u8", repository.buildLivePlaybackCandidates(auth, channels.getValue("101")).first())
        prefs.liveStreamFormatPreference = LiveStreamFormatPreference.TS
        assertEquals("$live/102.ts", repository.buildLivePlaybackCandidates(auth, channels.getValue("102")).first())

        val movie = repository.fetchMovies("All", auth).first()
        assertEquals("${server.baseUrl}/movie/demo/demo-pass/301.mkv", repository.buildMoviePlaybackUrl(auth, movie))
        val episode = repository.fetchSeriesEpisodes("401", auth).first { it.episodeId == "4011" }
        val episodeUrl = repository.buildSeriesEpisodePlaybackUrl(auth, episode)
        assertEquals("${server.baseUrl}/series/demo/demo-pass/4011.mkv", episodeUrl)
        // safeGet fetches the built episode URL and the server answers it successfully.
        assertTrue(repository.safeGet(episodeUrl)!!.isOk)
    }

    @Test
    fun tmdbMatchesTitlesAndPagesSimilarIds() = runBlocking {
        val (_, auth) = signedIn()
        val metadata = repository.fetchMovieMetadata(items = repository.fetchMovies("All", auth))
        // Only 301 and 302 get metadata; 303 has no match.
        assertEquals(setOf("301", "302"), metadata.keys)
        val matrix = metadata.getValue("301")
        assertEquals(603, matrix.tmdbId)
        assertEquals("vKQi3bBA1y8", matrix.primaryTrailer?.key)
        // Poster URLs join the image base URL, the w500 size and the poster path.
        assertEquals("${ServiceSettings.tmdbImageBaseUrl}/w500/603.jpg", matrix.posterUrl)
        assertEquals(701, repository.fetchSeriesMetadata(repository.fetchSeries("All", auth)).getValue("401").tmdbId)
        // Titles in another script keep their own search and cache entry.
        val cyrillic = listOf("Брат", "Сталкер").mapIndexed { index, name -> VodItem("90$index", name, "20", "", "mkv", "") }
        // Each Cyrillic title gets its own match, 608 and 609.
        assertEquals(mapOf("900" to 608, "901" to 609), repository.fetchMovieMetadata(cyrillic).mapValues { it.value.tmdbId })

        assertEquals(listOf(604, 605, 606, 607), repository.fetchSimilarMovieTmdbIds(tmdbId = 603, maxResults = 48))
        // maxResults caps the list, keeping the first ids in order.
        assertEquals(listOf(604, 605), repository.fetchSimilarMovieTmdbIds(tmdbId = 603, maxResults = 2))
    }
}
