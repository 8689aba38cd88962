/*
 * Lists the six scenes of the TV home screen in declared order.
 */
package com.tornetia.iptv.player.ui

internal enum class TvHomeScene {
    Live,
    Movies,
    Series,
    Platforms,
    Account,
    Settings,
}
