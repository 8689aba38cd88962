/*
 * Sort options, each carrying its Spanish display label for the UI.
 */
package com.tornetia.iptv.player.ui

internal enum class DetailSortMode(val label: String) {
    DEFAULT("Sugerido"),
    BEST_RATED("Mejor calificadas"),
    NEWEST("Más recientes"),
    OLDEST("Más antiguas"),
    ALPHABETICAL("A → Z")
}
