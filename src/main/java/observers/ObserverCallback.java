/*
 * Reacts to connectivity changes for the main window. Only a change to true while the no-internet
 * screen is visible calls loadWebsite, so a page that is already showing is not reloaded when the
 * connection returns.
 */
package observers;

import android.view.View;

import com.selrerio.india.ui.MainActivity;

/**
 * The main window's answer to a change of NetworkUtils.isConnected: when the connection comes
 * back while the no-internet screen shows, the site is loaded again.
 */
public final class ObserverCallback {
    public final MainActivity activity;

    public ObserverCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onChanged(Object value) {
        // Boolean.TRUE.equals also takes a null value and treats it like false. A false value
        // changes nothing on screen here.
        if (Boolean.TRUE.equals(value) && activity.binding.errorLayout.getVisibility() == View.VISIBLE) {
            activity.loadWebsite();
        }
    }
}
