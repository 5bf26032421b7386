/*
 * An extension on WebView that switches on the settings the site relies on; every call sets the
 * same fixed values, so applying it twice changes nothing.
 */
package webview

import android.webkit.WebView

/** The settings the site needs: scripts, storage, window.open, and video that starts by itself. */
fun WebView.applyWebViewDefaults() {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    // Lets script call window.open without a user gesture first.
    settings.javaScriptCanOpenWindowsAutomatically = true
    // window.open reaches WebChromeClient.onCreateWindow only with multiple windows supported.
    settings.setSupportMultipleWindows(true)
    settings.mediaPlaybackRequiresUserGesture = false
}
