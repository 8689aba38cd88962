/*
 * Suspending helper that asks the requester to scroll its attached element into view.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester

suspend fun scrollPasswordIntoView(requester: BringIntoViewRequester) {
    requester.bringIntoView()
}
