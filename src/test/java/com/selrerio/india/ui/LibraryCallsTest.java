/*
 * Checks two small pieces. CollectionItemInfoCompat.obtain is checked against the platform object
 * it wraps. ObserverAdapter must forward onChanged to ObserverCallback and compare equal exactly
 * when it wraps the same callback instance.
 */
package com.selrerio.india.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.accessibility.AccessibilityNodeInfo.CollectionItemInfo;

import app.browser.ObserverAdapter;
import compat.accessibility.CollectionItemInfoCompat;
import observers.ObserverCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    @Test
    public void obtainWrapsThePlatformItemInfoWithHeadingFalse() {
        // Fixes the argument order: the boolean becomes isSelected, and the four ints become row
        // index, row span, column index and column span, in that order. Heading comes out false.
        CollectionItemInfo info = (CollectionItemInfo) CollectionItemInfoCompat.obtain(true, 1, 2, 3, 4).info;
        assertEquals(1, info.getRowIndex());
        assertEquals(2, info.getRowSpan());
        assertEquals(3, info.getColumnIndex());
        assertEquals(4, info.getColumnSpan());
        assertTrue(info.isSelected());
        assertFalse(info.isHeading());
    }

    @Test
    public void adapterPassesChangesToItsCallbackAndEqualsFollowsTheCallback() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network at launch, MainActivity shows its no-internet screen and loads
        // nothing, which gives the observer a visible error layout to react to.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ObserverCallback callback = new ObserverCallback(a);
        ObserverAdapter adapter = new ObserverAdapter(callback);
        // The network is restored before the change is delivered, so the load the observer
        // triggers finds a connection.
        shadowOf(cm).setActiveNetworkInfo(network);
        // false leaves the page unloaded; only true, with the error layout showing, loads the
        // site.
        adapter.onChanged(false);
        assertNull(shadowOf(a.binding.webView).getLastLoadedUrl());
        adapter.onChanged(true);
        assertEquals("https://webapp.example", shadowOf(a.binding.webView).getLastLoadedUrl());

        // Equality and hash follow the wrapped callback. A new adapter over the same instance is
        // equal; one over a different ObserverCallback for the same activity is not.
        assertEquals(adapter, new ObserverAdapter(callback));
        assertEquals(adapter.hashCode(), new ObserverAdapter(callback).hashCode());
        assertNotEquals(adapter, new ObserverAdapter(new ObserverCallback(a)));
    }
}
