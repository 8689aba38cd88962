package com.tornetia.iptv.player.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.SeriesEpisode
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.VodItem

/**
 * AndroidViewModel holds the Application rather than an Activity, so it can outlive configuration
 * changes without keeping a destroyed screen alive.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    // Recommendation lists paired with a lookup of their items by id.
    private data class LiveRecommendationPayload(
        val recommendations: List<PlayerRecommendation>,
        val byId: Map<String, LiveChannel>
    )
    private data class MovieRecommendationPayload(
        val recommendations: List<PlayerRecommendation>,
        val byId: Map<String, VodItem>
    )
    private data class SeriesRecommendationPayload(
        val recommendations: List<PlayerRecommendation>,
        val byId: Map<String, SeriesItem>
    )

    // Actions held back until the parental check has been passed.
    sealed interface PendingParentalAction {
        /**
         * Data classes compare by value, so two pending requests for the same stream id are equal.
         */
        data class OpenLiveChannel(val streamId: String) : PendingParentalAction
        data class OpenMovie(val streamId: String) : PendingParentalAction
        data class OpenSeries(val seriesId: String) : PendingParentalAction
        data class SelectCategory(val section: HomeSection, val categoryId: String) : PendingParentalAction
        /**
         * A data object has a single instance, so every pending manager request compares equal and
         * needs no payload.
         */
        data object OpenManager : PendingParentalAction
    }

    // Playback held back until the user has chosen whether to resume.
    private sealed interface PendingResumeAction {
        data class Movie(val movie: VodItem) : PendingResumeAction
        data class SeriesEpisodePlayback(
            val series: SeriesItem,
            val episode: SeriesEpisode,
            val orderedEpisodes: List<SeriesEpisode>,
            val markBusyFalse: Boolean
        ) : PendingResumeAction
    }
}
