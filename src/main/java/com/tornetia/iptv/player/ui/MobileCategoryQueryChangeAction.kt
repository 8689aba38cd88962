/*
 * Writes each new query text into the shared query state as typed, with no trimming, and readers
 * of that state recompose.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

internal class MobileCategoryQueryChangeAction(
    private val queryState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        queryState.value = value
    }
}
