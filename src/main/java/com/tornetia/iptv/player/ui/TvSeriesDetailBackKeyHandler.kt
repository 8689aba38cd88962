/*
 * Key handler for the series detail view that calls onDismiss and consumes the event on a Back
 * key-down.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TvSeriesDetailBackKeyHandler(private val onDismiss: () -> Unit) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return when {
            // Only key-down events act; the matching Back key-up and all other keys return false
            // and stay unconsumed.
            event.type != KeyEventType.KeyDown -> false
            event.key == Key.Back -> {
                onDismiss()
                true
            }

            else -> false
        }
    }
}
