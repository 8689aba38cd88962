/*
 * Action that opens the trailer with its title when one exists, and otherwise calls the dismiss
 * callback instead.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.TmdbTrailer

internal class TrailerOpenAction(
    private val trailer: TmdbTrailer?,
    private val onOpenTrailer: (TmdbTrailer, String?) -> Unit,
    private val trailerTitle: String?,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (trailer != null) onOpenTrailer(trailer, trailerTitle) else onDismiss()
    }
}
