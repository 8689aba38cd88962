/*
 * Another shared callback that does nothing when invoked; fits any () -> Unit slot.
 */
package com.tornetia.iptv.player.ui

object HomeSceneTvNoOp : () -> Unit {
    override fun invoke() = Unit
}
