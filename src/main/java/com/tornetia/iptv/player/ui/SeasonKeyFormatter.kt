/*
 * Builds row keys; season 2 at index 0 gives season_selector_2_0.
 */
package com.tornetia.iptv.player.ui

internal object SeasonKeyFormatter : (Int, Int) -> Any {
    override fun invoke(index: Int, season: Int): Any {
        return "season_selector_${season}_$index"
    }
}
