package com.tornetia.iptv.player.data

/**
 * Every element must be a LiveChannel, or the cast throws ClassCastException.
 */
class ChannelNumComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as LiveChannel).num, (o2 as LiveChannel).num)
}
