package com.tornetia.iptv.player

import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelLazy
import com.tornetia.iptv.player.launcher.LauncherContracts
import com.tornetia.iptv.player.logging.AppLog
import com.tornetia.iptv.player.ui.AppViewModel
import com.tornetia.iptv.player.ui.theme.RemotoTheme

/**
 * The only activity. Its view model lives in the activity's store, so it survives rotation; the
 * launcher's recommendation intents are handed to it on create and on every new intent.
 */
class MainActivity : ComponentActivity() {
    // What `by viewModels()` builds: the activity's store, its default factory, its default extras.
    internal val viewModel: AppViewModel by ViewModelLazy(
        AppViewModel::class,
        ActivityViewModelStore(this),
        ActivityViewModelFactory(this),
        ActivityCreationExtras(null, this),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones stay in portrait (the player turns to landscape and restores this on close); TVs keep
        // their own orientation.
        if (!AppModeOverrides.FORCE_TV_MODE && !isTvDevice()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        setContent { RemotoTheme { MainSurfaceContent(this)() } }
        // A recreated activity already handled its intent before.
        if (savedInstanceState == null) openLauncherRecommendation(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        openLauncherRecommendation(intent)
    }

    /**
     * Opens the update link (APK or store page) in whatever app handles it.
     */
    fun openUpdateInstaller(location: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(location)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            AppLog.e("LatiinX-App", "no app opens the update link: $location", e)
        }
    }

    private fun openLauncherRecommendation(intent: Intent?) {
        if (intent?.action != LauncherContracts.ACTION_OPEN_HOME_RECOMMENDATION) return
        viewModel.openLauncherRecommendation(
            intent.getStringExtra(LauncherContracts.EXTRA_CONTENT_TYPE).orEmpty(),
            intent.getStringExtra(LauncherContracts.EXTRA_CONTENT_ID).orEmpty(),
        )
    }

    // Same test as rememberDeviceProfile: TV mode, leanback, or no touchscreen.
    private fun isTvDevice(): Boolean {
        val uiModeManager = getSystemService(UiModeManager::class.java)
        return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
            !packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
    }
}
