package com.tornetia.iptv.player.ui

import android.app.Application
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tornetia.iptv.player.BuildConfig
import com.tornetia.iptv.player.data.AppConfig
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.launcher.LauncherHomeItem
import com.tornetia.iptv.player.launcher.TvHomeRecommendationPublisher
import kotlinx.coroutines.launch

// Builds the launcher recommendation list, publishes it, and opens a pending launcher
// target once the data is ready. Members of the class used here:
//   private fun isAdultMarker(value: String): Boolean
//   private suspend fun openLauncherTargetInternal(type: String, contentId: String, auth: XtreamAuthResponse, prepared: PreparedData): Boolean
//   private fun updateState(block: (AppUiState) -> AppUiState)
class AppViewModel(
    application: Application
) : AndroidViewModel(application) {

    val state: State<AppUiState> = mutableStateOf(AppUiState())

    private var allMoviesCache: List<VodItem>? = null
    private var allSeriesCache: List<SeriesItem>? = null
    private var allMoviesMetadataCache: Map<String, TmdbMedia> = emptyMap()
    private var allSeriesMetadataCache: Map<String, TmdbMedia> = emptyMap()
    private var recommendationSeriesById: Map<String, SeriesItem> = emptyMap()
    private val launcherPublisher = TvHomeRecommendationPublisher(getApplication())
    private var pendingLauncherTarget: Pair<String, String>? = null
    private var updateCheckedInSession = false

    private fun checkForAppUpdate(config: AppConfig) {
        if (updateCheckedInSession) return
        // Set before the version check, so a session checks once even when no update is found.
        updateCheckedInSession = true
        val version = config.version
        // 23 is the version code of this build
        if (version.versionCode <= 23) return
        // With remote APK updates allowed the APK link is preferred, otherwise the other link; if
        // both are blank no dialog is shown.
        val url = if (BuildConfig.ALLOW_REMOTE_APK_UPDATES) {
            version.versionDownloadUrlApk.trim()
                .ifBlank { version.versionDownloadUrl.trim() }
        } else {
            version.versionDownloadUrl.trim()
                .ifBlank { version.versionDownloadUrlApk.trim() }
        }.takeIf { it.isNotBlank() } ?: return
        // A blank version name falls back to the numeric code, e.g. "24".
        val versionName = version.versionName.ifBlank { version.versionCode.toString() }
        val message = version.versionUpdateMsg.ifBlank {
            "Hay una nueva versión disponible: $versionName"
        }
        updateState {
            it.copy(
                updateDialog = UpdateDialogState(
                    versionName = versionName,
                    updateUrl = url,
                    critical = version.versionCritical,
                    updateMessage = message
                )
            )
        }
    }

    private fun publishLauncherRecommendations() {
        // One snapshot is read so the config and the list come from the same state.
        val snapshot = state.value
        val config = snapshot.config ?: return
        val recommendations = buildLauncherRecommendations(snapshot)
        // Nothing is published when every source is empty or filtered out.
        if (recommendations.isEmpty()) return
        val description = config.about.description.ifBlank { "ExampleTV" }
        viewModelScope.launch {
            launcherPublisher.publish(description, recommendations)
        }
    }

    private fun buildLauncherRecommendations(snapshot: AppUiState): List<LauncherHomeItem> {
        // On a duplicate id the later map wins, so allMoviesMetadataCache overrides the snapshot
        // maps.
        val movieRatingsById = snapshot.movieMetadata +
            snapshot.movieSearchMetadata +
            allMoviesMetadataCache
        val seriesRatingsById = snapshot.seriesMetadata +
            snapshot.seriesSearchMetadata +
            allSeriesMetadataCache
        // A blank mobile icon falls back to the logo, but a null one yields "" without trying the
        // logo.
        val fallbackImage = snapshot.config?.appImage
            ?.let { image -> image.appMobileIcon?.ifBlank { image.appLogo } }
            ?.takeIf { it.isNotBlank() }
            .orEmpty()

        // A category is pinned if either its name or its id is an adult marker.
        val pinnedLiveCategoryIds = snapshot.preparedData?.liveCategories
            .orEmpty()
            .filter { isAdultMarker(it.categoryName) || isAdultMarker(it.categoryId) }
            .map { it.categoryId }
            .toSet()
        val pinnedMovieCategoryIds = snapshot.preparedData?.movieCategories
            .orEmpty()
            .filter { isAdultMarker(it.categoryName) || isAdultMarker(it.categoryId) }
            .map { it.categoryId }
            .toSet()
        val pinnedSeriesCategoryIds = snapshot.preparedData?.tvShowCategories
            .orEmpty()
            .filter { isAdultMarker(it.categoryName) || isAdultMarker(it.categoryId) }
            .map { it.categoryId }
            .toSet()
        // Once unlocked, nothing is hidden; otherwise blocked and adult categories are excluded
        val liveCategoryIds = if (snapshot.parentalUnlocked) emptySet<String>() else snapshot.parentalBlockedLiveCategoryIds + pinnedLiveCategoryIds
        val movieCategoryIds = if (snapshot.parentalUnlocked) emptySet<String>() else snapshot.parentalBlockedMovieCategoryIds + pinnedMovieCategoryIds
        val seriesCategoryIds = if (snapshot.parentalUnlocked) emptySet<String>() else snapshot.parentalBlockedSeriesCategoryIds + pinnedSeriesCategoryIds

        fun isSafeLiveChannel(channel: LiveChannel) = channel.categoryId !in liveCategoryIds

        // Source order sets priority: distinctBy keeps the first copy, so a most-viewed channel is
        // used over later duplicates.
        val liveItems = sequenceOf(
            snapshot.preparedData?.mostViewedChannels.orEmpty().asSequence(),
            snapshot.continueWatchingChannels.asSequence(),
            snapshot.visibleChannels.asSequence(),
            snapshot.preparedData?.liveChannels.orEmpty().asSequence()
        )
            .flatten()
            .filter { it.streamId.isNotBlank() && it.streamUrl.isNotBlank() && it.name.isNotBlank() }
            .filter(::isSafeLiveChannel)
            .distinctBy { it.streamId }
            .take(16)
            .map { channel ->
                LauncherHomeItem(
                    type = "live",
                    contentId = channel.streamId,
                    title = channel.name.ifBlank { "Canal en vivo" },
                    subtitle = "Más visto • TV en vivo",
                    imageUrl = channel.icon.ifBlank { fallbackImage }
                )
            }
            .toList()

        // Only membership is read; the index value is not used in ranking.
        val recentMovieOrder = snapshot.continueWatchingMovies
            .asSequence()
            .mapIndexedNotNull { index, movie -> movie.streamId to index }
            .toMap()

        val movieItems = sequenceOf(
            snapshot.continueWatchingMovies.asSequence(),
            snapshot.movies.asSequence(),
            snapshot.movieSearchItems.asSequence(),
            allMoviesCache.orEmpty().asSequence()
        )
            .flatten()
            .filter { it.streamId.isNotBlank() && it.streamUrl.isNotBlank() && it.name.isNotBlank() }
            .filter { movie -> movie.categoryId !in movieCategoryIds }
            .distinctBy { it.streamId }
            .take(40)
            .toList()
            .asSequence()
            .sortedByDescending { movie ->
                val rating = movieRatingsById[movie.streamId]?.rating?.toDouble() ?: 0.0
                // Recently watched movies rank above the rest
                if (movie.streamId in recentMovieOrder) rating + 10.0 else rating
            }
            .take(18)
            .map { movie ->
                val rating = movieRatingsById[movie.streamId]?.rating?.toDouble() ?: 0.0
                LauncherHomeItem(
                    type = "movie",
                    contentId = movie.streamId,
                    title = movie.name.ifBlank { "Película" },
                    subtitle = rating.takeIf { it > 0.0 }?.let { "Película • ${"%.1f".format(it)}" } ?: "Película",
                    imageUrl = movie.icon.ifBlank { fallbackImage }
                )
            }
            .toList()

        val seriesItems = sequenceOf(
            snapshot.series.asSequence(),
            snapshot.seriesSearchItems.asSequence(),
            allSeriesCache.orEmpty().asSequence(),
            recommendationSeriesById.values.asSequence()
        )
            .flatten()
            .filter { it.seriesId.isNotBlank() && it.name.isNotBlank() }
            .filter { series -> series.categoryId !in seriesCategoryIds }
            .distinctBy { it.seriesId }
            .take(40)
            .toList()
            .asSequence()
            .sortedByDescending { series -> seriesRatingsById[series.seriesId]?.rating?.toDouble() ?: 0.0 }
            .take(18)
            .map { series ->
                val rating = seriesRatingsById[series.seriesId]?.rating?.toDouble() ?: 0.0
                LauncherHomeItem(
                    type = "series",
                    contentId = series.seriesId,
                    title = series.name.ifBlank { "Serie" },
                    subtitle = rating.takeIf { it > 0.0 }?.let { "Serie • ${"%.1f".format(it)}" } ?: "Serie",
                    imageUrl = series.icon.ifBlank { fallbackImage }
                )
            }
            .toList()

        val interleaved = mutableListOf<LauncherHomeItem>()
        val liveFirst = liveItems.toMutableList()
        val moviesFirst = movieItems.toMutableList()
        val seriesFirst = seriesItems.toMutableList()
        // Takes one item from each list per pass (live, movie, series), so kinds alternate until a
        // list runs dry. A pass can add up to three items and overshoot 30 (e.g. 29 to 31), which
        // the final take(30) trims.
        while (interleaved.size < 30) {
            if (liveFirst.isEmpty() && moviesFirst.isEmpty() && seriesFirst.isEmpty()) break
            if (liveFirst.isNotEmpty()) interleaved += liveFirst.removeAt(0)
            if (moviesFirst.isNotEmpty()) interleaved += moviesFirst.removeAt(0)
            if (seriesFirst.isNotEmpty()) interleaved += seriesFirst.removeAt(0)
        }
        val seen = HashSet<String>()
        return interleaved
            .filter { item -> seen.add("${item.type}:${item.contentId}") }
            .take(30)
    }

    private fun tryOpenPendingLauncherTarget() {
        val target = pendingLauncherTarget ?: return
        val auth = state.value.auth ?: return
        val prepared = state.value.preparedData ?: return
        // Cleared before launching so the target is opened at most once. If auth or prepared data
        // is still missing, the target is kept for a later call.
        pendingLauncherTarget = null
        viewModelScope.launch {
            val opened = openLauncherTargetInternal(target.first, target.second, auth, prepared)
            if (!opened) {
                // Content that cannot be opened only sets an error message; the target is not
                // retried.
                updateState { it.copy(errorMessage = "Contenido del inicio no disponible.") }
            }
        }
    }

}
