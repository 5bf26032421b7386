/*
 * Runs one of two deferred splash steps on MainActivity, picked by variant, when posted as a
 * Runnable. Both steps act only through the activity's fields and methods: the splashTimerDone
 * flag and hideSplashOverlay, or the splash overlay view in binding.
 */
package app.browser;

import android.view.View;

import com.selrerio.india.ui.MainActivity;
import databinding.ActivityMainBinding;
import kotlin.jvm.internal.Intrinsics;

// Variant 0 marks the splash timer as finished; any other variant hides the splash overlay view.
public final class DeferredMainTask implements Runnable {
    public final int variant;
    public final MainActivity activity;

    public DeferredMainTask(MainActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    /**
     * splashTimerDone is set before hideSplashOverlay is called, so the flag is already true while
     * that method runs.
     */
    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                MainActivity mainActivity = this.activity;
                mainActivity.splashTimerDone = true;
                mainActivity.hideSplashOverlay();
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                ActivityMainBinding activityMainBinding = mainActivity2.binding;
                // Reading binding before MainActivity assigns it throws here; the throw null is
                // never reached.
                if (activityMainBinding != null) {
                    activityMainBinding.splashOverlay.root.setVisibility(View.GONE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
        }
    }
}
