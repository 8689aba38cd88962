/*
 * Identity mapping for series: returns the same Series instance unchanged.
 */
package com.tornetia.iptv.player.ui

internal object IdentitySeries : (PlatformItem.Series) -> PlatformItem.Series {
    override fun invoke(series: PlatformItem.Series): PlatformItem.Series = series
}
