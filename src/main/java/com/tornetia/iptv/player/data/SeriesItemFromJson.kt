package com.tornetia.iptv.player.data

import org.json.JSONObject

/** Converts series JSON entries into [SeriesItem] values. */
internal object SeriesItemFromJson : (JSONObject) -> SeriesItem {
    /**
     * Only a function adapter; parsing itself is in SeriesItem.fromJson.
     */
    override fun invoke(it: JSONObject): SeriesItem = SeriesItem.fromJson(it)
}
