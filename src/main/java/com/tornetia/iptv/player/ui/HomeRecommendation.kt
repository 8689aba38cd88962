/*
 * Models the three kinds of home-screen recommendation card (a live channel event, a movie and a
 * series). Each wraps its source item and exposes the same title, poster, rating, tag, tag colour
 * and tap action, so one card layout can draw any of them.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.ui.graphics.Color
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.ui.theme.LX

private sealed interface HomeRecommendation {
    val title: String
    val poster: String?
    val rating: Double
    val tag: String
    val tagColor: Color
    /**
     * The tap action comes from whoever builds the card, so the card itself holds no navigation
     * logic.
     */
    val openOnTap: () -> Unit

    data class LiveEvent(
        val channel: LiveChannel,
        override val title: String,
        override val poster: String?,
        override val tag: String = "EN VIVO",
        override val tagColor: Color = Color(0xFFD1112B),
        override val openOnTap: () -> Unit
    ) : HomeRecommendation {
        /**
         * A live event has no score, so its rating is fixed at 0.0 and not taken from the
         * constructor.
         */
        override val rating: Double = 0.0
    }

    /**
     * Unlike LiveEvent, movies and series must be given a tag, and their tag colour defaults to
     * LX.acento.
     */
    data class Movie(
        val item: VodItem,
        override val title: String,
        override val poster: String?,
        override val rating: Double,
        override val tag: String,
        override val tagColor: Color = LX.acento,
        override val openOnTap: () -> Unit
    ) : HomeRecommendation

    data class Series(
        val item: SeriesItem,
        override val title: String,
        override val poster: String?,
        override val rating: Double,
        override val tag: String,
        override val tagColor: Color = LX.acento,
        override val openOnTap: () -> Unit
    ) : HomeRecommendation
}
