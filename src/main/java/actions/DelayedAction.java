/*
 * A Runnable that makes the popup's info banner visible. It reads the activity's binding only when
 * it runs, so it has to be posted after the binding is set. It touches a view, so it belongs on
 * the main thread.
 */
package actions;

import android.view.View;

import com.selrerio.india.ui.PopupBrowserActivity;

// Shows the popup's info banner once the page has started loading.
public final class DelayedAction implements Runnable {
    public final int variant;
    public final PopupBrowserActivity activity;

    public DelayedAction(int variant, PopupBrowserActivity activity) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.binding.infoBanner.setVisibility(View.VISIBLE);
    }
}
