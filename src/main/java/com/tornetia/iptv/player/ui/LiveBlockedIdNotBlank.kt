/*
 * Keeps only IDs with at least one non-whitespace character, so empty strings fail.
 */
package com.tornetia.iptv.player.ui

internal object LiveBlockedIdNotBlank : (String) -> Boolean {
    override fun invoke(normalizedId: String): Boolean {
        return !normalizedId.isBlank()
    }
}
