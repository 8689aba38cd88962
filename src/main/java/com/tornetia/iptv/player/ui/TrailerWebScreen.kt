/*
 * Shows a web page full screen in a WebView on a black background, with a back button and a
 * one-line title laid over its top-left corner. Both the button and the system back key call
 * onClose, so the caller decides what closing means. The AndroidView factory creates the WebView
 * once, configures it and loads the url, and onRelease destroys it when the view leaves
 * composition.
 */
package com.tornetia.iptv.player.ui

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Plays the trailer embed URL of [ScreenState.Trailer] in a WebView; the "Volver" button and the
 * back key close it.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun TrailerWebScreen(
    title: String,
    url: String,
    onClose: () -> Unit,
) {
    // Takes the back press while this screen is in composition, so back runs onClose just as the
    // button does.
    BackHandler(onBack = onClose)
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            factory = { viewContext ->
                WebView(viewContext).apply {
                    // The black view background matches the Box behind it while the page has not
                    // painted yet.
                    setBackgroundColor(android.graphics.Color.BLACK)
                    // The embed player needs JavaScript, and autoplay must not wait for a tap.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.mediaPlaybackRequiresUserGesture = false
                    webChromeClient = WebChromeClient()
                    // With a WebViewClient set, the WebView loads link navigations itself instead
                    // of handing them to another app.
                    webViewClient = WebViewClient()
                    // The url is loaded only inside the factory and there is no update block, so a
                    // later url value does not reload this WebView.
                    loadUrl(url)
                }
            },
            onRelease = { webView -> webView.destroy() },
            modifier = Modifier.fillMaxSize(),
        )
        // Declared after the AndroidView, this row draws above the web content in the Box.
        Row(
            modifier = Modifier.align(Alignment.TopStart).padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Button(onClick = onClose, content = TrailerBackButtonLabel)
            // One line with an ellipsis keeps a long title from wrapping down over the video.
            Text(
                text = title,
                color = Color.White,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
