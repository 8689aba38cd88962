/*
 * Shows EPG programs in a lazy list in start-time order, and draws each one with EpgRow using the
 * given TV-style flag.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed

import com.tornetia.iptv.player.data.EpgProgram

internal class EpgProgramListContent(
    private val programs: List<EpgProgram>,
    private val isTvStyle: Boolean
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // sortedBy returns a new list, and its sort is stable, so programs with equal start times
        // keep their input order.
        val sorted = programs.sortedBy { it.startTimeMs }
        // The index keeps keys unique when two programs share both channel and start time.
        scope.itemsIndexed(
            items = sorted,
            key   = { index, p -> "${p.channelId}_${p.startTimeMs}_$index" }
        ) { _, program ->
            EpgRow(program = program, isTvStyle = isTvStyle)
        }
    }
}
