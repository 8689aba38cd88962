/*
 * Singleton callback for adding a movie; invoking it does nothing.
 */
package com.tornetia.iptv.player.ui

internal object AddMovieNoOp : () -> Unit {
    override fun invoke() {}
}
