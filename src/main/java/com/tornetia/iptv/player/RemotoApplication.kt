/*
 * Starts the remote log reporter when the app process creates its Application.
 */
package com.tornetia.iptv.player

import android.app.Application
import com.tornetia.iptv.player.logging.RemoteLogReporter

class RemotoApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        RemoteLogReporter.initialize(this)
    }
}
