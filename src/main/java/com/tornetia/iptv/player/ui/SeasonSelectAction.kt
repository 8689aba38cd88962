/*
 * Click handler that stores its fixed season as the shared selected season.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class SeasonSelectAction(
    private val season: Int,
    private val selectedSeason: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        selectedSeason.value = season
    }
}
