package com.tornetia.iptv.player.data

import org.json.JSONObject

/** Converts live channel JSON entries into [LiveChannel] values. */
internal object LiveChannelFromJson : (JSONObject) -> LiveChannel {
    /**
     * No state is kept; all mapping rules live in LiveChannel.fromJson.
     */
    override fun invoke(it: JSONObject): LiveChannel = LiveChannel.fromJson(it)
}
