/*
 * Do-nothing callback for Long values where a listener must be supplied.
 */
package com.tornetia.iptv.player.ui

internal val NoOpLongCallback: (Long) -> Unit = {}
