/*
 * Reads the Cast options provider's class name from the app's manifest meta-data, builds it by
 * reflection through its no-argument constructor, and checks the receiver application id it
 * returns.
 */
package com.tornetia.iptv.player.cast

import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CastOptionsTest {
    @Test
    fun manifestNamesTheProviderThatGivesTheReceiverId() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val meta = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        val providerName = meta.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")
        // Fails if the named class is missing, lacks a public no-argument constructor, or is not a
        // LatiinXCastOptionsProvider.
        val provider = Class.forName(providerName!!).getDeclaredConstructor().newInstance() as LatiinXCastOptionsProvider
        assertEquals("CC1AD845", provider.getCastOptions(context).receiverApplicationId)
    }
}
