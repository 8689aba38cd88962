/*
 * Wraps liveStreamFormatLabel as a function object that maps a LiveStreamFormatPreference to its
 * display label, for any place that takes a preference-to-String function.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveStreamFormatPreference

internal object LiveStreamFormatLabel : (LiveStreamFormatPreference) -> String {
    override fun invoke(preference: LiveStreamFormatPreference): String {
        return liveStreamFormatLabel(preference)
    }
}
