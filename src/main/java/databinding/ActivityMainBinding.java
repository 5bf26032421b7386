/*
 * Holds direct references to the main activity layout's views, each found by id once, right after
 * inflation, so the activity reaches them as fields. The splash part is an included layout and
 * gets its own binding object. Each lookup is a plain findViewById, so an id missing from the
 * layout leaves that field null here instead of failing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selrerio.india.R;

/** View binding for layout/activity_main.xml, as Android's build would generate it. */
public final class ActivityMainBinding {
    public final FrameLayout root;
    public final SwipeRefreshLayout swipeRefresh;
    public final WebView webView;
    public final ProgressBar progressBar;
    public final LinearLayout errorLayout;
    public final ImageView errorIcon;
    public final TextView errorTitle;
    public final TextView errorMessage;
    public final Button retryButton;
    public final FrameLayout loadingOverlay;
    public final FrameLayout fullscreenContainer;
    public final SplashOverlayBinding splashOverlay;

    private ActivityMainBinding(FrameLayout root) {
        this.root = root;
        this.swipeRefresh = root.findViewById(R.id.swipe_refresh);
        this.webView = root.findViewById(R.id.web_view);
        this.progressBar = root.findViewById(R.id.progress_bar);
        this.errorLayout = root.findViewById(R.id.error_layout);
        this.errorIcon = root.findViewById(R.id.error_icon);
        this.errorTitle = root.findViewById(R.id.error_title);
        this.errorMessage = root.findViewById(R.id.error_message);
        this.retryButton = root.findViewById(R.id.retry_button);
        this.loadingOverlay = root.findViewById(R.id.loading_overlay);
        this.fullscreenContainer = root.findViewById(R.id.fullscreen_container);
        // The overlay's root is found by the include's id and handed to SplashOverlayBinding,
        // which looks up the logo, tagline and spinner inside it. If that id is missing, the
        // constructor there fails with a NullPointerException.
        this.splashOverlay = SplashOverlayBinding.bind(root.findViewById(R.id.splash_overlay));
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent and not attached, so the caller decides where the
        // view goes. The cast needs the layout's root element to be a FrameLayout and throws
        // ClassCastException otherwise.
        return new ActivityMainBinding((FrameLayout) inflater.inflate(R.layout.activity_main, null, false));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
