/*
 * Passes each section chosen through this callback, unchanged, to the view model's
 * selectHomeSection, with no filtering here.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel
import com.tornetia.iptv.player.ui.HomeSection

internal class SelectHomeSectionReference(private val viewModel: AppViewModel) :
    (HomeSection) -> Unit {
    override fun invoke(section: HomeSection) {
        viewModel.selectHomeSection(section)
    }
}
