/*
 * Fills a lazy list with one recommendation row per entry, reporting clicks by id. The class
 * itself is the content lambda, so an instance can be passed wherever a LazyListScope block is
 * expected.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

// Cada fila usa como key estable el id de su recomendación.
internal class RecommendationsListContent(
    private val recommendations: List<PlayerRecommendation>,
    private val onOpenRecommendation: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Ids must be unique, because Compose rejects duplicate keys within one lazy list.
        lazyColumn.items(
            items = recommendations,
            key = { it.id },
        ) { recommendation ->
            RecommendationRow(
                recommendation,
                { onOpenRecommendation(recommendation.id) },
            )
        }
    }
}
