/*
 * Serves as a view's OnTouchListener. In variant 0, each touch asks the direct parent to stop
 * intercepting, and ViewGroup passes that request on to its own ancestors. Other variants do
 * nothing.
 */
package app.browser;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.selrerio.india.ui.MainActivity;
import com.selrerio.india.ui.PopupBrowserActivity;

// Variant 0 keeps parent views from stealing touch events; touches are never consumed.
public final class TouchInterceptListener implements View.OnTouchListener {
    public final int variant;

    public TouchInterceptListener(int variant) {
        this.variant = variant;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.variant) {
            case 0:
                ViewParent parent = view.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            default:
                return false;
        }
    }
}
