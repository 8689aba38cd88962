/*
 * Click handler that sends a fresh default DetailFilterState, which drops every filter.
 */
package com.tornetia.iptv.player.ui

internal class ResetFilterClick(
    private val onChange: (DetailFilterState) -> Unit
) : () -> Unit {
    override fun invoke() {
        onChange(DetailFilterState())
    }
}
