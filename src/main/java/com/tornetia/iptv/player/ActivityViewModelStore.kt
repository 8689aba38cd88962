/*
 * Returns the activity's ViewModel store, read from the activity each time it is invoked.
 */
package com.tornetia.iptv.player

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStore(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
