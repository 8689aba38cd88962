/*
 * Display data for one recommended item: an id, two text lines and an image URL.
 */
package com.tornetia.iptv.player.ui

data class PlayerRecommendation(
    val id: String,
    val title: String,
    val subtitle: String,
    val imageUrl: String,
)
