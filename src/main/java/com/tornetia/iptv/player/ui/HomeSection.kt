/*
 * Lists the four top-level home sections the user can switch between.
 */
package com.tornetia.iptv.player.ui

enum class HomeSection {
    Live, Movies, Series, Platforms
}
