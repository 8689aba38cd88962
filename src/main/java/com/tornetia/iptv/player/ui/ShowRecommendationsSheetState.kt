/*
 * Remembers whether the recommendations sheet is shown. It starts hidden and survives recreation
 * through saved instance state.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
internal fun rememberShowRecommendationsSheetState(): MutableState<Boolean> = rememberSaveable {
    mutableStateOf(false)
}
