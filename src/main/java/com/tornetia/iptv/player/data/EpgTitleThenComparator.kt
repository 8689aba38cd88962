/*
 * Wraps another EPG program comparator and breaks its ties by comparing titles, so the base order
 * always wins.
 */
package com.tornetia.iptv.player.data

internal class EpgTitleThenComparator(
    private val base: Comparator<EpgProgram>,
) : Comparator<EpgProgram> {
    override fun compare(a: EpgProgram, b: EpgProgram): Int {
        val primary = base.compare(a, b)
        if (primary != 0) return primary
        return compareValues(a.title, b.title)
    }
}
