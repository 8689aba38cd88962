/*
 * Immutable data class that holds five strings describing one launcher home entry.
 */
package com.tornetia.iptv.player.launcher

data class LauncherHomeItem(
    val type: String,
    val contentId: String,
    val title: String,
    val subtitle: String,
    val imageUrl: String,
)
