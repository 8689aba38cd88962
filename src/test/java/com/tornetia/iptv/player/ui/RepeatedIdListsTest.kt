/*
 * Composes two list widgets directly with rows that share a provider id, then counts the drawn
 * rows by their text. Compose's lazy lists throw on duplicate keys, so a count of two also shows
 * that the keys differ.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tornetia.iptv.player.data.LiveChannel
import com.tornetia.iptv.player.data.SeriesEpisode
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Lists whose provider ids repeat: each row is still drawn, and none shares a lazy-list key. */
@RunWith(AndroidJUnit4::class)
class RepeatedIdListsTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun tvChannelListShowsAStreamIdListedTwice() {
        // Both channels carry stream id "101". The substring match on "Canal Uno" finds both
        // names.
        val channels = listOf("Canal Uno", "Canal Uno HD").map { LiveChannel("101", it, "10", 1, "", "", "ts") }
        compose.setContent {
            LiveCatalogContent("", {}, channels, "", rememberLazyListState(), List(2) { FocusRequester() },
                mutableStateOf(""), {}, mutableStateOf("")).Content()
        }
        compose.onAllNodesWithText("Canal Uno", substring = true).assertCountEquals(2)
    }

    @Test
    fun episodeListShowsAnEpisodeIdListedTwice() {
        // Both episodes share id "4011" and differ only in their episode number.
        val episodes = listOf(1, 2).map { SeriesEpisode("401", "4011", "Piloto", 1, it, "mkv", "") }
        compose.setContent {
            LazyColumn { tvEpisodeListContent(episodes, null, emptyList(), {}, mutableStateOf(null)) }
        }
        compose.onAllNodesWithText("Piloto", substring = true).assertCountEquals(2)
    }
}
