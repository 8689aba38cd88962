/*
 * Passes each stream format preference given to this callback, unchanged, to the view model's
 * updateLiveStreamFormatPreference, and holds no state beyond the view model.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.data.LiveStreamFormatPreference
import com.tornetia.iptv.player.ui.AppViewModel

internal class UpdateLiveStreamFormatPreferenceReference(private val viewModel: AppViewModel) :
    (LiveStreamFormatPreference) -> Unit {
    override fun invoke(preference: LiveStreamFormatPreference) {
        viewModel.updateLiveStreamFormatPreference(preference)
    }
}
