/*
 * Stateless function object that returns a VodItem's streamId unchanged.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.VodItem

internal object MoviePaneStreamIdKey: (VodItem) -> String  {
	override fun invoke(item: VodItem): String {
		return item.streamId
	}
}
