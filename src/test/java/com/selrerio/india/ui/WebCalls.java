/*
 * Builds the objects a WebView would pass to its WebViewClient and WebChromeClient, so tests can
 * call those callbacks by hand, and advances the main looper so delayed work runs. Each factory
 * stands alone and keeps no shared state.
 */
package com.selrerio.india.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowInsets;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

/** What a WebView hands its clients, built for tests: Robolectric's WebView fires no page events. */
final class WebCalls {
    private WebCalls() {
    }

    /** Whether the window asks for the status and navigation bars to show. */
    static boolean barsShown(Activity activity) {
        int bars = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
        // Both bits must be requested: if only status bars are, the AND yields the status bit
        // alone, which differs from bars, so the result is false.
        return (activity.getWindow().getInsetsController().getRequestedVisibleTypes() & bars) == bars;
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs everything due by then, so
        // posted delays fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> {
                    // A dynamic proxy answers each interface call by name from the captured url
                    // and mainFrame.
                    switch (method.getName()) {
                        case "getUrl": return Uri.parse(url);
                        case "isForMainFrame": return mainFrame;
                        case "isRedirect": case "hasGesture": return false;
                        // Any other call, such as getMethod or getRequestHeaders, yields null.
                        default: return null;
                    }
                });
    }

    static WebResourceError error() {
        return new WebResourceError() {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP, which matches the description below.
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    /** A JsResult whose confirmations go into answers; Robolectric's shadow records a cancel. */
    static JsResult jsResult(List<Boolean> answers) {
        // A confirm adds true and a cancel adds false, so the list holds one entry per answer in
        // call order.
        return new JsResult(result -> answers.add(result.getResult()));
    }

    static RenderProcessGoneDetail renderGone(boolean crashed) {
        return new RenderProcessGoneDetail() {
            @Override public boolean didCrash() { return crashed; }
            @Override public int rendererPriorityAtExit() { return 0; }
        };
    }

    /** The message a page's window.open sends: a WebViewTransport for the new window. */
    static Message newWindowMessage(WebView opener) {
        // The handler is on the main looper, so sendToTarget delivers only when that looper is
        // idled.
        return Message.obtain(new Handler(Looper.getMainLooper()), 0, opener.new WebViewTransport());
    }

    static WebChromeClient.FileChooserParams chooserParams(int mode, String... acceptTypes) {
        return new WebChromeClient.FileChooserParams() {
            // getAcceptTypes returns the varargs array, which is empty if no types are given, and
            // createIntent gives null.
            @Override public int getMode() { return mode; }
            @Override public String[] getAcceptTypes() { return acceptTypes; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }
}
