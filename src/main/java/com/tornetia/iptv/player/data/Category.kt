package com.tornetia.iptv.player.data

import org.json.JSONObject

data class Category(
    val categoryId: String,
    val categoryName: String,
) {
    companion object {
        fun fromJson(obj: JSONObject): Category = Category(
            categoryId = obj.optAnyAsString("category_id"),
            categoryName = obj.optStringSafe("category_name"),
        )
    }
}
