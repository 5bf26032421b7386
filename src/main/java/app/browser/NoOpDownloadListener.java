package app.browser;

import android.webkit.DownloadListener;

import com.selrerio.india.ui.MainActivity;
import com.selrerio.india.ui.PopupBrowserActivity;

/**
 * Both variants ignore every download request, so nothing starts when the WebView reports one.
 */
public final class NoOpDownloadListener implements DownloadListener {
    public final int variant;

    public NoOpDownloadListener(int i) {
        this.variant = i;
    }

    @Override
    public final void onDownloadStart(String str, String str2, String str3, String str4, long j) {
        switch (this.variant) {
            case 0:
                return;
            default:
                return;
        }
    }
}
