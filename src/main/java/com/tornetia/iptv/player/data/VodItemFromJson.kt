package com.tornetia.iptv.player.data

import org.json.JSONObject

/** Converts movie JSON entries into [VodItem] values. */
internal object VodItemFromJson : (JSONObject) -> VodItem {
    /**
     * Function adapter only; field mapping belongs to VodItem.fromJson.
     */
    override fun invoke(it: JSONObject): VodItem = VodItem.fromJson(it)
}
