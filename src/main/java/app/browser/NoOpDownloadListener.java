/*
 * A DownloadListener whose branches each return at once. A download that the WebView hands to it
 * starts no transfer and shows nothing here.
 */
package app.browser;

import android.webkit.DownloadListener;

import com.selrerio.india.ui.MainActivity;
import com.selrerio.india.ui.PopupBrowserActivity;

public final class NoOpDownloadListener implements DownloadListener {
    public final int variant;

    public NoOpDownloadListener(int variant) {
        this.variant = variant;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        switch (this.variant) {
            case 0:
                return;
            default:
                return;
        }
    }
}
