/*
 * Holds one live channel read from a JSON object by fromJson, which maps the feed's snake_case
 * keys onto typed fields.
 */
package com.tornetia.iptv.player.data

import org.json.JSONObject

data class LiveChannel(
    val streamId: String,
    val name: String,
    val categoryId: String,
    val num: Int,
    val icon: String,
    val directSource: String,
    val containerExtension: String,
) {
    companion object {
        /**
         * A missing or non-numeric num becomes Int.MAX_VALUE: "12" yields 12, while "abc" yields
         * Int.MAX_VALUE.
         */
        fun fromJson(obj: JSONObject): LiveChannel = LiveChannel(
            streamId = obj.optAnyAsString("stream_id"),
            name = obj.optStringSafe("name"),
            categoryId = obj.optAnyAsString("category_id"),
            num = obj.optAnyAsString("num").toIntOrNull() ?: Int.MAX_VALUE,
            icon = obj.optStringSafe("stream_icon"),
            directSource = obj.optStringSafe("direct_source"),
            containerExtension = obj.optStringSafe("container_extension"),
        )
    }
}
