/*
 * Configures Google Cast with a fixed receiver application ID and registers no extra session
 * providers beyond the framework's own.
 */
package com.tornetia.iptv.player.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

/**
 * Configuração do Google Cast (Chromecast).
 */
class LatiinXCastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions =
        CastOptions.Builder()
            .setReceiverApplicationId("CC1AD845")
            .build()

    /**
     * Returning null adds no session providers beyond the Cast framework's default.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
