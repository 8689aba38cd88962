/*
 * Each helper only reads or assigns the value of the MutableState it is given, so caller and
 * helper share that one state object, and each write updates Compose readers as a direct
 * assignment would.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.MutableState

// Reads and writes of local screen state, named after the value they hold.

internal fun readAccessCode(state: MutableState<String>): String = state.value

internal fun writeAccessCode(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun readAccessLoginUser(state: MutableState<String>): String = state.value

internal fun writeAccessLoginUser(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun readAccessLoginPass(state: MutableState<String>): String = state.value

internal fun writeAccessLoginPass(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Unlike the three string values, the focus flag only has a write helper.
 */
internal fun setCategoryFocused(state: MutableState<Boolean>, focused: Boolean) {
    state.value = focused
}
