/*
 * Serves as the WebViewClient of the throwaway WebView that MainActivity's new-window handler
 * creates. The first navigation of that view starts PopupBrowserActivity, with the address in the
 * "extra_popup_url" extra.
 */
package app.browser;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrerio.india.ui.MainActivity;
import com.selrerio.india.ui.PopupBrowserActivity;

// Hands the first URL of a new window to PopupBrowserActivity, then discards the temporary WebView.
public final class PopupUrlClient extends WebViewClient {
    public final MainActivity activity;
    /**
     * The throwaway view this client is attached to, kept here so it can be destroyed after its
     * first navigation.
     */
    public final WebView webView;

    public PopupUrlClient(MainActivity mainActivity, WebView webView) {
        this.activity = mainActivity;
        this.webView = webView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        String uri;
        Uri url = null;
        if (webResourceRequest != null) {
            url = webResourceRequest.getUrl();
        }

        if (url != null) {
            uri = url.toString();
        } else {
            uri = null;
        }

        if (uri != null) {
            MainActivity mainActivity = this.activity;

            Intent intent = new Intent(mainActivity, PopupBrowserActivity.class);
            intent.putExtra("extra_popup_url", uri);
            mainActivity.startActivity(intent);
        }

        this.webView.destroy();
        return true;
    }
}
