package actions;

import android.view.View;

import com.selrerio.india.ui.PopupBrowserActivity;

// Shows the popup's info banner once the page has started loading.
public final class DelayedAction implements Runnable {
    public final int variant;
    public final PopupBrowserActivity activity;

    public DelayedAction(int i, PopupBrowserActivity popupBrowserActivity) {
        this.variant = i;
        this.activity = popupBrowserActivity;
    }

    @Override
    public final void run() {
        activity.binding.infoBanner.setVisibility(View.VISIBLE);
    }
}
