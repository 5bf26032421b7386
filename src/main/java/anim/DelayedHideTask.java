/*
 * A Runnable that finishes a splash overlay's fade-out. It is posted to run once the fade is done,
 * and it takes the view out of layout and touch handling by setting it GONE rather than leaving a
 * transparent view on top.
 */
package anim;

import android.view.View;

// Hides a splash overlay once its fade-out has run; 2 is the main window's, 3 the popup's.
public final class DelayedHideTask implements Runnable {
    public final View view;
    public final int variant;

    public DelayedHideTask(View view, int variant) {
        this.view = view;
        this.variant = variant;
    }

    @Override
    public final void run() {
        // The fill-after fade is dropped so the overlay shows opaque when it is made visible again.
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }
}
