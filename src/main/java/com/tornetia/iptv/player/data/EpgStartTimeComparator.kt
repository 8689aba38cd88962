package com.tornetia.iptv.player.data

/**
 * Orders EPG programs by start time, programs without a start time last.
 */
internal class EpgStartTimeComparator : Comparator<EpgProgram> {
    override fun compare(a: EpgProgram, b: EpgProgram): Int {
        // A start of zero or below means unknown, and Long.MAX_VALUE sorts it after every real
        // time.
        val aStart = if (a.startTimeMs > 0L) a.startTimeMs else Long.MAX_VALUE
        val bStart = if (b.startTimeMs > 0L) b.startTimeMs else Long.MAX_VALUE
        return compareValues(aStart, bStart)
    }
}
