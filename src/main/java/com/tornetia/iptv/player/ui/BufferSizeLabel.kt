/*
 * Wraps bufferSizeLabel as a function object that turns a megabyte count into display text.
 */
package com.tornetia.iptv.player.ui

internal object BufferSizeLabel : (Int) -> String {
    override fun invoke(valueMb: Int): String {
        return bufferSizeLabel(valueMb)
    }
}
