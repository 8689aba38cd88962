/*
 * Three boolean device flags: TV, phone and wide layout.
 */
package com.tornetia.iptv.player.ui

data class DeviceProfile(
    val isTv: Boolean,
    val isPhone: Boolean,
    val isWideLayout: Boolean
)
