package com.tornetia.iptv.player.ui

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.LivePlaybackSettings
import com.tornetia.iptv.player.data.PreparedData
import com.tornetia.iptv.player.data.RemotoRepository
import com.tornetia.iptv.player.data.SeriesEpisode
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.data.XtreamAuthResponse
import com.tornetia.iptv.player.logging.AppLog
import kotlinx.coroutines.launch

class AppViewModel(
    application: Application
) : AndroidViewModel(application) {
    private val repository = RemotoRepository(application)
    private val _state: MutableState<AppUiState> = mutableStateOf(AppUiState())
    val state: State<AppUiState> = _state
    /**
     * Episode lists per series id, kept for the life of this view model; only non-empty fetches
     * are stored, so an empty result is fetched again next time.
     */
    private val seriesEpisodesCache = mutableMapOf<String, List<SeriesEpisode>>()

    companion object

    private fun updateState(transform: (AppUiState) -> AppUiState) {
        _state.value = transform(_state.value)
    }
    private fun persistLivePlaybackSettings(transform: (LivePlaybackSettings) -> LivePlaybackSettings) {
        // The buffer limit is normalized before saving, so the repository and the UI state always
        // hold the same value.
        val updated = transform(state.value.livePlaybackSettings).let {
            it.copy(bufferSizeLimit = it.normalizedBufferSizeLimit)
        }
        repository.saveLivePlaybackSettings(updated)
        val previewAuth = state.value.auth
        val previewChannel = state.value.homePreviewChannel
        // The preview URL is rebuilt from the first playback candidate so changed settings reach
        // the home preview; with no candidate it becomes empty, and without auth or channel the
        // current URL is kept.
        val previewUrl = if (previewAuth != null && previewChannel != null) {
            repository.buildLivePlaybackCandidates(previewAuth, previewChannel).firstOrNull().orEmpty()
        } else {
            state.value.homePreviewUrl
        }
        updateState {
            it.copy(
                livePlaybackSettings = updated,
                homePreviewUrl = previewUrl
            )
        }
    }
    // Turns YouTube links into an autoplaying embed URL; any other link is returned trimmed.
    private fun toWebPlaybackUrl(rawUrl: String): String {
        val source = rawUrl.trim()
        if (source.isBlank()) return source
        val uri = runCatching { Uri.parse(source) }.getOrNull()
        val host = uri?.host?.lowercase().orEmpty()
        val path = uri?.path.orEmpty()
        // Candidate ids in order: the "v" query parameter, the first youtu.be path segment, then
        // the segment after "/embed/". The first one of at least 6 characters wins, so
        // "youtu.be/abcdef/x" gives "abcdef".
        val videoId = listOf(
            if (host.contains("youtube.com")) uri?.getQueryParameter("v").orEmpty() else "",
            if (host.contains("youtu.be")) path.removePrefix("/").substringBefore("/") else "",
            if (host.contains("youtube.com") && path.startsWith("/embed/"))
                path.removePrefix("/embed/").substringBefore("/") else ""
        ).map { it.trim() }
            .firstOrNull { it.length >= 6 }
            .orEmpty()
        if (videoId.isNotBlank()) {
            return "https://www.youtube.com/embed/$videoId?autoplay=1&playsinline=1&rel=0&modestbranding=1"
        }
        return source
    }
    private fun loadLiveEpgForStream(streamId: String, force: Boolean = false) {
        val auth = state.value.auth ?: return
        val safeStreamId = streamId.trim()
        if (safeStreamId.isBlank()) return
        val existing = state.value.liveEpgByStreamId[safeStreamId]
        // Cached guides are reused unless forced; an empty cached list counts as missing and is
        // fetched again.
        if (!force && !existing.isNullOrEmpty()) return
        viewModelScope.launch {
            updateState {
                it.copy(
                    isLiveEpgLoading = true,
                    liveEpgError = null
                )
            }
            // A failed fetch is logged and treated as an empty guide, so the user sees the same
            // "no guide" message as for a real empty result.
            val entries = runCatching {
                repository.fetchLiveEpg(
                    auth = auth,
                    streamId = safeStreamId,
                    maxItems = 18
                )
            }.onFailure { error ->
                AppLog.w("LatiinX-App", "live epg fetch failed streamId=$safeStreamId msg=${error.message}", error)
            }.getOrDefault(emptyList())
            updateState {
                it.copy(
                    isLiveEpgLoading = false,
                    liveEpgByStreamId = it.liveEpgByStreamId + (safeStreamId to entries),
                    liveEpgError = if (entries.isEmpty()) "Sin guía disponible." else null
                )
            }
        }
    }
    private suspend fun openLauncherTargetInternal(
        type: String,
        contentId: String,
        auth: XtreamAuthResponse,
        prepared: PreparedData
    ): Boolean {
        return when (type) {
            "movie" -> {
                val movie = resolveMovieByStreamId(contentId)
                if (movie != null) {
                    openMovie(movie)
                    return true
                }
                // If the id is not in the loaded data, the recommendation catalog is tried before
                // giving up.
                val fallback = ensureMovieRecommendationCatalog(auth).first.firstOrNull { it.streamId == contentId }
                    ?: return false
                openMovie(fallback)
                true
            }
            "series" -> {
                val series = resolveSeriesById(contentId)
                if (series != null) {
                    openSeries(series)
                    return true
                }
                val fallback = ensureSeriesRecommendationCatalog(auth).first.firstOrNull { it.seriesId == contentId }
                    ?: return false
                openSeries(fallback)
                true
            }
            "live" -> {
                // Live channels come only from the prepared data; there is no catalog fallback.
                val channel = prepared.liveChannels.firstOrNull { it.streamId == contentId } ?: return false
                openLiveChannel(channel)
                true
            }
            else -> false
        }
    }
    // Accepts ids written as "type:id" when no separate type is given.
    private fun normalizeLauncherTarget(typeRaw: String, idRaw: String): Pair<String, String>? {
        val cleanType = typeRaw.trim().lowercase()
        val cleanId = idRaw.trim()
        // The "type:id" form is read only when no type is given; limit = 2 keeps later colons in
        // the id, so "vod:a:b" gives ("movie", "a:b").
        val effectiveType = if ((":" in cleanId) && cleanType.isBlank()) {
            val parts = cleanId.split(":", limit = 2)
            if (parts.size == 2) {
                parts[0].trim().lowercase() to parts[1].trim()
            } else {
                cleanType to cleanId
            }
        } else {
            cleanType to cleanId
        }
        // Aliases fold into three types; any other type makes the target null.
        val safeType = when (effectiveType.first) {
            "movie", "vod" -> "movie"
            "series", "tv", "tvshow" -> "series"
            "live", "channel" -> "live"
            else -> ""
        }
        val safeId = effectiveType.second.trim()
        if (safeType.isBlank() || safeId.isBlank()) return null
        return safeType to safeId
    }
    private fun pushRecentMovies(current: List<VodItem>, movie: VodItem): List<VodItem> {
        // Newest first, with any earlier copy of the same stream removed, and at most 20 entries
        // (the new one plus 19).
        return (listOf(movie) + current.asSequence()
            .filterNot { item -> item.streamId == movie.streamId }
            .take(19)
            .toList())
    }
    private fun pushRecentChannels(current: List<LiveChannel>, channel: LiveChannel): List<LiveChannel> {
        return (listOf(channel) + current.asSequence()
            .filterNot { item -> item.streamId == channel.streamId }
            .take(19)
            .toList())
    }
    private fun restoreSeriesEpisodePicker(seriesId: String, fallbackTitle: String, fallbackPlayerEpisodeId: String?) {
        val auth = state.value.auth ?: return
        val safeSeriesId = seriesId.trim()
        if (safeSeriesId.isBlank()) return
        viewModelScope.launch {
            val episodes = seriesEpisodesCache[safeSeriesId]
                ?: repository.fetchSeriesEpisodes(auth, safeSeriesId).also { fetched ->
                    if (fetched.isNotEmpty()) seriesEpisodesCache[safeSeriesId] = fetched
                }
            if (episodes.isEmpty()) return@launch
            val current = state.value
            // The screen is checked again after the suspending fetch, so a result that arrives
            // after the user leaves the Series section is dropped.
            if (current.screen != ScreenState.Home || current.homeSection != HomeSection.Series) return@launch
            val seriesItem = resolveSeriesById(safeSeriesId)
            val title = seriesItem?.name?.takeIf { it.isNotBlank() } ?: fallbackTitle.ifBlank { "Serie" }
            // An explicit episode id wins, then the last saved one; if both are blank, nothing is
            // preselected.
            val preferredId = fallbackPlayerEpisodeId?.takeIf { it.isNotBlank() }
                ?: repository.loadLastSeriesEpisodeId(safeSeriesId).takeIf { it.isNotBlank() }
            updateState {
                it.copy(
                    seriesEpisodePickerSeriesId = safeSeriesId,
                    seriesEpisodePickerSeriesTitle = title,
                    seriesEpisodePickerEpisodes = episodes,
                    seriesEpisodePickerSelectedEpisodeId = preferredId
                )
            }
        }
    }
}
