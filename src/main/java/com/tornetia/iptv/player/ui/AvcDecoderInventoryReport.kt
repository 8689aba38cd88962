/*
 * Suspend function object that ignores its scope and only calls reportAvcDecoderInventoryOnce.
 */
package com.tornetia.iptv.player.ui

import kotlinx.coroutines.CoroutineScope

internal class AvcDecoderInventoryReport : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        reportAvcDecoderInventoryOnce()
    }
}
