/*
 * Content type filter choices, each with a Spanish display label.
 */
package com.tornetia.iptv.player.ui

internal enum class DetailTypeFilter(val label: String) {
    ALL("Todos"),
    MOVIES("Películas"),
    SERIES("Series")
}
