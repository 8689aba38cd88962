/*
 * Binds one item to the click callback, so the tile gets a handler with no arguments.
 */
package com.tornetia.iptv.player.ui

internal class VodClickAction(
    private val onClick: (Any) -> Unit,
    private val item: Any
) : () -> Unit {
    override fun invoke() = onClick(item)
}
