/*
 * Focus callback that passes hasFocus, true when this node or any child is focused, to
 * setCategoryFocused along with the shared state.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class CategoryFocusListener(private val focusedState: MutableState<Boolean>) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) = setCategoryFocused(focusedState, it.hasFocus)
}
