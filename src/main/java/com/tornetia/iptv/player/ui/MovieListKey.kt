/*
 * Item key callback for the movie list that passes the stream id and index to uniqueListKey.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.VodItem

internal object MovieListKey : (Int, VodItem) -> Any {
    override fun invoke(index: Int, movie: VodItem): Any = uniqueListKey(movie.streamId, index)

}
