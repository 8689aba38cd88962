package com.tornetia.iptv.player.data

import org.json.JSONObject

/** Converts category JSON entries into [Category] values. */
internal object CategoryFromJson : (JSONObject) -> Category {
    /**
     * Holds no state, so one instance can be shared across parses.
     */
    override fun invoke(it: JSONObject): Category = Category.fromJson(it)
}
