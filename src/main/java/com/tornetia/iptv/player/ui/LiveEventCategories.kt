package com.tornetia.iptv.player.ui

/**
 * Provider category ids whose channels are live events (sports and one-off broadcasts); their
 * channels fill the live-events strip. Held as numbers like PlatformCatalog's ids, compared as text.
 */
internal val LIVE_EVENT_CATEGORY_IDS: Set<String> = listOf(450, 451, 452).map { it.toString() }.toSet()
