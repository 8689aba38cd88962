package com.tornetia.iptv.player.ui

import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource

/**
 * Forgets the process-wide AndroidViewModelFactory before the activity starts: it keeps the
 * Application of the first test that made it, so a later test's view model would read that test's
 * preferences (its saved session) instead of its own.
 */
class FreshViewModelFactoryRule : ExternalResource() {
    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }
}

const val WAIT = 20_000L

/** The first view under [view] (itself included) that [matches]. */
fun findView(view: android.view.View, matches: (android.view.View) -> Boolean): android.view.View? = when {
    matches(view) -> view
    view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), matches) }
    else -> null
}
