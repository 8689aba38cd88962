/*
 * Runs blocking OkHttp GET requests and returns the status code with the full body as text.
 */
package com.tornetia.iptv.player.data

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

class HttpClient {
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    fun get(url: String, timeoutMs: Long = 15_000L, headers: Map<String, String> = emptyMap()): HttpResponse {
        // Both timeouts follow timeoutMs for each call, with a default of 15000 ms.
        val timedClient = client.newBuilder()
            .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .build()
        val request = Request.Builder().url(url).get().apply {
            // Pairs with a blank name or a blank value are dropped.
            headers.forEach { (k, v) -> if (k.isNotBlank() && v.isNotBlank()) header(k, v) }
        }.build()
        // use closes the response, and a missing body becomes an empty string.
        timedClient.newCall(request).execute().use { response ->
            return HttpResponse(response.code, response.body?.string().orEmpty())
        }
    }
}
