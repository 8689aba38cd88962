/*
 * Passes each series given to this callback, unchanged, to the view model's openSeries.
 */
package com.tornetia.iptv.player

import com.tornetia.iptv.player.data.SeriesItem
import com.tornetia.iptv.player.ui.AppViewModel

internal class OpenSeriesReference(private val viewModel: AppViewModel) : (SeriesItem) -> Unit {
    override fun invoke(series: SeriesItem) {
        viewModel.openSeries(series)
    }
}
