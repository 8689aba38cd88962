/*
 * isOk holds for codes 200 through 299, so 304 is not ok.
 */
package com.tornetia.iptv.player.data

data class HttpResponse(val code: Int, val body: String) {
    val isOk: Boolean = code in 200..299
}
