package com.tornetia.iptv.player.ui

/** The first view under [view] (itself included) that [matches]. */
fun findView(view: android.view.View, matches: (android.view.View) -> Boolean): android.view.View? = when {
    matches(view) -> view
    view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), matches) }
    else -> null
}
