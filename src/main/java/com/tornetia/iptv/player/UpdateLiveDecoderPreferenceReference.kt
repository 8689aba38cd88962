/*
 * Passes each decoder preference given to this callback, unchanged, to the view model's
 * updateLiveDecoderPreference, and holds no state beyond the view model.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.data.LiveDecoderPreference
import com.tornetia.iptv.player.ui.AppViewModel

internal class UpdateLiveDecoderPreferenceReference(private val viewModel: AppViewModel) :
    (LiveDecoderPreference) -> Unit {
    override fun invoke(preference: LiveDecoderPreference) {
        viewModel.updateLiveDecoderPreference(preference)
    }
}
