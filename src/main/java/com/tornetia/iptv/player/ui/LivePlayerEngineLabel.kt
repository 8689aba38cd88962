/*
 * Wraps liveEngineLabel as a function object that maps a LivePlayerEnginePreference to its display
 * label, for any place that takes a preference-to-String function.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LivePlayerEnginePreference

internal object LivePlayerEngineLabel : (LivePlayerEnginePreference) -> String {
    override fun invoke(preference: LivePlayerEnginePreference): String {
        return liveEngineLabel(preference)
    }
}
