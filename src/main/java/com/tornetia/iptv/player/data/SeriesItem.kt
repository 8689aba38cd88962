/*
 * Represents one series entry, built from a JSON object by fromJson, which reads its id, name,
 * category, cover and category set.
 */
package com.tornetia.iptv.player.data

import org.json.JSONObject

data class SeriesItem(
    val seriesId: String,
    val name: String,
    val categoryId: String,
    val cover: String,
    val categoryIds: Set<String> = setOf(categoryId)
) {
    companion object {
        /**
         * The parsed category set is passed explicitly, so the one-element default applies only
         * when the class is built directly.
         */
        fun fromJson(obj: JSONObject) = SeriesItem(
            obj.optAnyAsString("series_id"),
            obj.optStringSafe("name"),
            obj.optAnyAsString("category_id"),
            obj.optStringSafe("cover"),
            obj.categoryIdSet()
        )
    }
}
