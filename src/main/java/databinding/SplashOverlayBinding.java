/*
 * Binds the splash layout that the main window includes. bind takes a view that is already
 * inflated and does no inflating itself, and the constructor finds the logo, tagline and progress
 * views beneath it.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selrerio.india.R;

/** View binding for layout/splash_overlay.xml, as Android's build would generate it. */
public final class SplashOverlayBinding {
    public final ConstraintLayout root;
    public final ImageView splashLogo;
    public final TextView splashTagline;
    public final ProgressBar splashProgress;

    private SplashOverlayBinding(ConstraintLayout root) {
        this.root = root;
        this.splashLogo = root.findViewById(R.id.splash_logo);
        this.splashTagline = root.findViewById(R.id.splash_tagline);
        this.splashProgress = root.findViewById(R.id.splash_progress);
    }

    public static SplashOverlayBinding bind(View root) {
        // The view must be the include's ConstraintLayout root; any other type throws
        // ClassCastException. A null view passes the cast but fails on the first findViewById in
        // the constructor.
        return new SplashOverlayBinding((ConstraintLayout) root);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
