/*
 * Holds the popup activity's views, each found by id once, right after the layout is inflated.
 * They fall into the app bar, the content area around the WebView, and the overlays drawn above
 * it. As in the main binding, an id missing from the layout leaves its field null rather than
 * failing here.
 */
package databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.selrerio.india.R;

/** View binding for layout/activity_popup_browser.xml, as Android's build would generate it. */
public final class ActivityPopupBrowserBinding {
    public final FrameLayout root;
    public final LinearLayout appBar;
    public final Toolbar toolbar;
    public final Button btnClose;
    public final TextView infoBanner;
    public final FrameLayout content;
    public final WebView popupWebView;
    public final ProgressBar progressBar;
    /**
     * Unlike in the main window, the popup's splash is a plain FrameLayout with no binding of its
     * own, so its inner views are not exposed. The tests only toggle and check its visibility.
     */
    public final FrameLayout splashOverlay;
    public final FrameLayout fullscreenContainer;

    private ActivityPopupBrowserBinding(FrameLayout root) {
        this.root = root;
        this.appBar = root.findViewById(R.id.app_bar);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.btnClose = root.findViewById(R.id.btn_close);
        this.infoBanner = root.findViewById(R.id.info_banner);
        this.content = root.findViewById(R.id.content);
        this.popupWebView = root.findViewById(R.id.popup_web_view);
        this.progressBar = root.findViewById(R.id.progress_bar);
        this.splashOverlay = root.findViewById(R.id.splash_overlay);
        this.fullscreenContainer = root.findViewById(R.id.fullscreen_container);
    }

    public static ActivityPopupBrowserBinding inflate(LayoutInflater inflater) {
        // As in the main binding, the layout is inflated without a parent, and the cast needs a
        // FrameLayout root element.
        return new ActivityPopupBrowserBinding((FrameLayout) inflater.inflate(R.layout.activity_popup_browser, null, false));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
