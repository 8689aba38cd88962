/*
 * Click handler that copies the current state and changes only its sort mode, so all other filter
 * fields stay as they were.
 */
package com.tornetia.iptv.player.ui

internal class SortModeClick(
    private val onChange: (DetailFilterState) -> Unit,
    private val current: DetailFilterState,
    private val mode: DetailSortMode
) : () -> Unit {
    override fun invoke() {
        onChange(current.copy(sort = mode))
    }
}
