/*
 * Same streamId mapping, which ContinueWatchingItem passes to PosterRail as itemId.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.VodItem

internal object MoviePaneStreamIdSelector: (VodItem) -> String  {
	override fun invoke(item: VodItem): String {
		return item.streamId
	}
}
