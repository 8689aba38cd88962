/*
 * Passes each player engine preference given to this callback, unchanged, to the view model's
 * updateLivePlayerEnginePreference, and holds no state beyond the view model.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.data.LivePlayerEnginePreference
import com.tornetia.iptv.player.ui.AppViewModel

internal class UpdateLivePlayerEnginePreferenceReference(private val viewModel: AppViewModel) :
    (LivePlayerEnginePreference) -> Unit {
    override fun invoke(preference: LivePlayerEnginePreference) {
        viewModel.updateLivePlayerEnginePreference(preference)
    }
}
