/*
 * Builds a VodItem from one JSON object. Blank primary fields fall back to other keys or to fixed
 * defaults.
 */
package com.tornetia.iptv.player.data

import org.json.JSONObject

/**
 * When a caller leaves out categoryIds, it defaults to a one-element set holding categoryId.
 * fromJson always passes the set it reads from the JSON instead.
 */
data class VodItem(
    val streamId: String,
    val name: String,
    val categoryId: String,
    val streamIcon: String,
    val extension: String,
    val plot: String,
    val categoryIds: Set<String> = setOf(categoryId)
) {
    companion object {
        fun fromJson(obj: JSONObject): VodItem {
            val sid = obj.optAnyAsString("stream_id")
            val name = obj.optStringSafe("name")
            val cat = obj.optAnyAsString("category_id")
            val icon = obj.optStringSafe("stream_icon")
            // A blank container_extension becomes "mp4", so a parsed item never has a blank
            // extension.
            val ext = obj.optStringSafe("container_extension").ifBlank { "mp4" }
            // The "plot" key wins. "description" is read only when plot is blank.
            val plot = obj.optStringSafe("plot").ifBlank { obj.optStringSafe("description") }
            val categoryIds = obj.categoryIdSet()
            return VodItem(sid, name, cat, icon, ext, plot, categoryIds)
        }
    }
}
