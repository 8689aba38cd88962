/*
 * Shared empty callback for places that need a handler doing nothing.
 */
package com.tornetia.iptv.player.ui

internal val NoOp: () -> Unit = {}
