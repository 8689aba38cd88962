package com.tornetia.iptv.player.data

/**
 * Orders live channels by num; a missing number (Int.MAX_VALUE) sorts last.
 */
class ChannelNumComparator : Comparator<LiveChannel> {
    override fun compare(o1: LiveChannel, o2: LiveChannel): Int =
        compareValues(o1.num, o2.num)
}
