/*
 * Hosts one URL in its own WebView and closes at once when the intent has no "extra_popup_url"
 * extra. onCreate hands this activity to each toolbar, button, touch, client, download and
 * back-press handler, so they can reach its public fields. The fields customView,
 * customViewCallback and the saved visibilities and orientation hold fullscreen state, which
 * exitFullscreen reads and then clears. onPause and onResume keep the WebView in step with the
 * activity, and onDestroy leaves fullscreen before tearing the WebView down.
 */
package com.selrerio.india.ui;

import actions.DelayedAction;
import actions.ResultAction;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.browser.BrowserChromeClient;
import app.browser.BrowserWebClient;
import app.browser.CallbackRegistry;
import app.browser.NavClickListener;
import app.browser.NoOpDownloadListener;
import app.browser.TouchInterceptListener;

import databinding.ActivityPopupBrowserBinding;

/**
 * Shows the URL passed in the "extra_popup_url" intent extra in its own WebView.
 */
public final class PopupBrowserActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    public ActivityPopupBrowserBinding binding;

    public ValueCallback filePathCallback;

    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public int savedAppBarVisibility;
    public int savedContentVisibility;
    /**
     * Starts as unspecified, so restoring it without an earlier save lets the system choose the
     * orientation.
     */
    public int savedScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches the started state.
     */
    public final ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultAction(3, this));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw behind the system bars, so the layout must handle insets itself.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        binding = ActivityPopupBrowserBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(new NavClickListener(this, 0));
        binding.btnClose.setOnClickListener(new NavClickListener(this, 1));

        WebView wv = binding.popupWebView;
        wv.setOnTouchListener(new TouchInterceptListener(1));

        wv.setWebViewClient(new BrowserWebClient(this, 1));
        wv.setWebChromeClient(new BrowserChromeClient(this, 1));
        wv.setDownloadListener(new NoOpDownloadListener(1));

        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new CallbackRegistry(this, 1));

        String url = getIntent().getStringExtra("extra_popup_url");
        if (url != null) {
            binding.popupWebView.loadUrl(url);
            // The banner action runs 500 ms after loading begins, not at once.
            binding.infoBanner.postDelayed(new DelayedAction(8, this), 500);
        } else {
            // With no URL there is nothing to show, so the activity closes instead of showing an
            // empty WebView.
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        // Runs first so onCustomViewHidden reaches the chrome client while the WebView still
        // exists.
        exitFullscreen();
        WebView wv = binding.popupWebView;
        if (wv != null) {
            wv.stopLoading();
            wv.clearHistory();
            // Loading a blank page stops the old page's content before the WebView is paused and
            // destroyed.
            wv.loadUrl("about:blank");
            wv.onPause();
            wv.removeAllViews();
            wv.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        binding.popupWebView.onPause();
        // Writes cookies to storage so they survive if the process is killed while paused.
        CookieManager.getInstance().flush();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        binding.popupWebView.onResume();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only while fullscreen: when focus returns, for example after a dialog, the bars are
        // hidden again.
        if (hasFocus && customView != null) {
            Window w = getWindow();
            // hide the system bars; a swipe from the edge shows them for a while
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(w, w.getDecorView());
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    /**
     * Removes the fullscreen custom view, if any, and restores the normal layout.
     *
     * @return true if a custom view was shown
     */
    public final boolean exitFullscreen() {
        View view = customView;
        if (view == null) {
            // False tells the caller that nothing was changed.
            return false;
        }
        binding.fullscreenContainer.removeView(view);
        binding.fullscreenContainer.setVisibility(View.GONE);
        customView = null;
        WebChromeClient.CustomViewCallback callback = customViewCallback;
        // Cleared before the call, so a nested exitFullscreen finds null and does not notify
        // twice.
        customViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        binding.appBar.setVisibility(savedAppBarVisibility);
        binding.content.setVisibility(savedContentVisibility);
        setRequestedOrientation(savedScreenOrientation);
        // Undoes keep-screen-on, so the screen can time out normally again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Window w = getWindow();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(w, w.getDecorView());
        controller.show(WindowInsetsCompat.Type.systemBars());
        return true;
    }
}
