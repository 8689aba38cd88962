/*
 * Trims blocked IDs and lowercases them with Locale.ROOT, so " AbC " becomes "abc" whatever the
 * device language.
 */
package com.tornetia.iptv.player.ui

import java.util.Locale

internal object LiveBlockedIdNormalizer : (String) -> String {
    override fun invoke(rawId: String): String {
        return rawId.trim().lowercase(Locale.ROOT)
    }
}
