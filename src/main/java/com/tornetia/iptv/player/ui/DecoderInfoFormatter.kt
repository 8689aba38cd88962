/*
 * Flattens decoder metadata into one comma-separated summary string.
 */
package com.tornetia.iptv.player.ui

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo

/**
 * An empty list yields an empty string.
 */
internal fun codecListDetail(decoders: List<MediaCodecInfo>): String =
    decoders.joinToString(separator = ",") { "${it.name}(hw=${it.hardwareAccelerated},sw=${it.softwareOnly},vendor=${it.vendor})" }
