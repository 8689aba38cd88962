/*
 * File-private singleton callback whose invoke does nothing when called.
 */
package com.tornetia.iptv.player.ui

private object HomeRecommendationsNoOp : () -> Unit {
    override fun invoke() {}
}
