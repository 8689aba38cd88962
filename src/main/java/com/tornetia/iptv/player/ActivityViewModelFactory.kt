/*
 * Returns the activity's default ViewModel factory, read from the activity on each call rather
 * than at construction.
 */
package com.tornetia.iptv.player

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactory(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
