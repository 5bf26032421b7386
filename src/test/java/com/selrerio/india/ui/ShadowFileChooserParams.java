/*
 * Replaces parseResult under Robolectric so file chooser callbacks get a one-Uri array or null.
 */
package com.selrerio.india.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no WebView provider, so FileChooserParams.parseResult throws there; this gives
 * tests the platform's rule: the picked Uri of an OK result, else null.
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        // A canceled result, or an OK one with no Intent or no data Uri, gives null and never an
        // empty array.
        return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
    }
}
