/*
 * Holds in one value everything the app's screens draw from: the current screen, busy and message
 * flags, config and auth, prepared data, per-section selections and queries, player, EPG, prompts
 * and parental-control state. Every field is a val, so a change means building a new instance, for
 * example with the generated copy, rather than reassigning a field. Every field has a default, so
 * AppUiState() alone is a valid starting state.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.AppConfig
import com.tornetia.iptv.player.data.EpgProgram
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.LivePlaybackSettings
import com.tornetia.iptv.player.data.PreparedData
import com.tornetia.iptv.player.data.SeriesEpisode
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.data.XtreamAuthResponse

/**
 * The defaults define the first state: the Loading screen, the Live section, live category "All"
 * while movie and series categories start at "Fav", empty lists, maps and sets, and null for every
 * nullable config, auth and prompt field. Search results keep their own item lists and metadata
 * maps, apart from the browsing lists, so a search leaves those untouched. Parental blocking is
 * kept as three separate sets of category ids, one each for live, movies and series, with the PIN
 * and unlock state as plain flags.
 */
data class AppUiState(
    val screen: ScreenState = ScreenState.Loading,
    val isBusy: Boolean = false,
    val message: String? = null,
    val bootstrapConfig: AppConfig? = null,
    val config: AppConfig? = null,
    val auth: XtreamAuthResponse? = null,
    val preparedData: PreparedData? = null,
    val homeSection: HomeSection = HomeSection.Live,
    val selectedLiveCategoryId: String = "All",
    val selectedMovieCategoryId: String = "Fav",
    val selectedSeriesCategoryId: String = "Fav",
    val visibleChannels: List<LiveChannel> = emptyList(),
    val movies: List<VodItem> = emptyList(),
    val series: List<SeriesItem> = emptyList(),
    val movieMetadata: Map<String, TmdbMedia> = emptyMap(),
    val seriesMetadata: Map<String, TmdbMedia> = emptyMap(),
    val movieSearchItems: List<VodItem> = emptyList(),
    val seriesSearchItems: List<SeriesItem> = emptyList(),
    val movieSearchMetadata: Map<String, TmdbMedia> = emptyMap(),
    val seriesSearchMetadata: Map<String, TmdbMedia> = emptyMap(),
    val movieSearchLoading: Boolean = false,
    val seriesSearchLoading: Boolean = false,
    val liveQuery: String = "",
    val movieQuery: String = "",
    val seriesQuery: String = "",
    val continueWatchingMovies: List<VodItem> = emptyList(),
    val continueWatchingChannels: List<LiveChannel> = emptyList(),
    val homePreviewChannel: LiveChannel? = null,
    val homePreviewUrl: String = "",
    val episodePickerSeriesId: String? = null,
    val episodePickerSeriesTitle: String? = null,
    val episodePickerEpisodes: List<SeriesEpisode> = emptyList(),
    val episodePickerLastEpisodeId: String? = null,
    val playerRecommendations: List<PlayerRecommendation> = emptyList(),
    val playerNextEpisodeTitle: String? = null,
    val playerHasNextEpisode: Boolean = false,
    val liveEpgByStreamId: Map<String, List<EpgProgram>> = emptyMap(),
    val loadingEpgStreamId: String? = null,
    val livePlaybackSettings: LivePlaybackSettings = LivePlaybackSettings(),
    val updatePrompt: AppUpdatePrompt? = null,
    val playbackResumePrompt: PlaybackResumePrompt? = null,
    val pendingTvScene: String? = null,
    val lastFocusedMovieStreamId: String = "",
    val lastFocusedSeriesId: String = "",
    val parentalHasPin: Boolean = false,
    val parentalUnlocked: Boolean = false,
    val parentalPrompt: ParentalPrompt? = null,
    val parentalSetupPromptVisible: Boolean = false,
    val parentalManagerVisible: Boolean = false,
    val parentalManagerSection: HomeSection = HomeSection.Live,
    val parentalBlockedLiveCategoryIds: Set<String> = emptySet(),
    val parentalBlockedMovieCategoryIds: Set<String> = emptySet(),
    val parentalBlockedSeriesCategoryIds: Set<String> = emptySet(),
)
