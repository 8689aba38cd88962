/*
 * Shared callback that does nothing when invoked; fits any () -> Unit slot.
 */
package com.tornetia.iptv.player.ui

object HomeSceneNoOp : () -> Unit {
    override fun invoke() = Unit
}
