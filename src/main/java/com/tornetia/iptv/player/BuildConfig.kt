package com.tornetia.iptv.player

/** What Gradle would generate as BuildConfig: the one field the app reads. */
object BuildConfig {
    /** When true the update prompt prefers the APK link over the store/web link. */
    const val ALLOW_REMOTE_APK_UPDATES = false
}
