/*
 * Defines the intent action, the names of its two extras and three content-type string values for
 * opening a home recommendation.
 */
package com.tornetia.iptv.player.launcher

object LauncherContracts {
    const val ACTION_OPEN_HOME_RECOMMENDATION =
        "com.tornetia.iptv.player.action.OPEN_HOME_RECOMMENDATION"

    const val EXTRA_CONTENT_TYPE = "content_type"
    const val EXTRA_CONTENT_ID = "content_id"

    const val TYPE_LIVE = "live"
    const val TYPE_MOVIE = "movie"
    const val TYPE_SERIES = "series"
}
