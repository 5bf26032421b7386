/*
 * Routes WebView chrome callbacks to one of two host activities, picked by the variant field. Page
 * progress drives the host's progress bar, and JavaScript alerts and confirms become AlertDialogs.
 * Fullscreen custom views are moved into the host's fullscreen container, and new-window requests
 * get a temporary WebView. File pickers are launched through the host's activity result launcher.
 * The client keeps no state beyond host and variant; it reads and writes the host's fields
 * directly, such as customView, customViewCallback, the saved visibilities and orientation, and
 * filePathCallback.
 */
package app.browser;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import com.selrerio.india.ui.MainActivity;
import com.selrerio.india.ui.PopupBrowserActivity;
import databinding.ActivityMainBinding;
import databinding.ActivityPopupBrowserBinding;
import kotlin.jvm.internal.Intrinsics;

// Variant 0 serves MainActivity, variant 1 serves PopupBrowserActivity.
public final class BrowserChromeClient extends WebChromeClient {

    /**
     * Chooses the branch each callback takes. Branches cast host to MainActivity or
     * PopupBrowserActivity according to this value, so a variant that does not match the host's
     * real class makes the cast throw ClassCastException.
     */
    public final int variant;
    /**
     * The activity every callback works on; it is also the Context for the dialogs and WebViews
     * created here.
     */
    public final AppCompatActivity host;

    public BrowserChromeClient(AppCompatActivity host, int variant) {
        this.variant = variant;
        this.host = host;
    }

    /**
     * Only variant 1 reacts to a page's window.close(), by finishing the popup activity. Variant
     * 0, like any other value, falls back to the default WebChromeClient behaviour.
     */
    @Override
    public void onCloseWindow(WebView webView) {
        switch (this.variant) {
            case 1:
                PopupBrowserActivity popupBrowserActivity = (PopupBrowserActivity) this.host;
                popupBrowserActivity.finish();
                return;
            default:
                super.onCloseWindow(webView);
                return;
        }
    }

    /**
     * WebView delivers a new-window request as a Message whose obj is a WebViewTransport. A fresh
     * WebView is put into that transport and the message is sent back, which is how the opener
     * learns the new window's view. Returning true reports that the window was created; returning
     * false means no window is opened.
     */
    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        Object obj;
        Object obj2;
        WebView.WebViewTransport webViewTransport;
        switch (this.variant) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.host;
                // A null message or an obj of another type leaves nothing to attach the new view
                // to, so both cases end in returning false.
                if (message != null) {
                    obj2 = message.obj;
                } else {
                    obj2 = null;
                }

                if (obj2 instanceof WebView.WebViewTransport) {
                    webViewTransport = (WebView.WebViewTransport) obj2;
                } else {
                    webViewTransport = null;
                }

                if (webViewTransport == null) {
                    return false;
                }

                // The new WebView never shows a page itself. PopupUrlClient catches its first
                // navigation, opens PopupBrowserActivity with that URL and destroys this view.
                final WebView newWebView = new WebView(mainActivity);
                newWebView.setWebViewClient(new PopupUrlClient(mainActivity, newWebView));
                webViewTransport.setWebView(newWebView);
                // sendToTarget must come after setWebView, so that the WebView receiving the
                // message finds the new view already in the transport.
                message.sendToTarget();
                return true;

            default:
                if (message != null) {
                    obj = message.obj;
                } else {
                    obj = null;
                }

                if (obj instanceof WebView.WebViewTransport) {
                    webViewTransport = (WebView.WebViewTransport) obj;
                } else {
                    webViewTransport = null;
                }

                if (webViewTransport == null) {
                    return false;
                }

                // The popup keeps its own bound WebView and reuses it for the new window.
                final ActivityPopupBrowserBinding binding = ((PopupBrowserActivity) this.host).binding;

                if (binding != null) {
                    // The popup puts the new window into its own bound WebView instead of creating
                    // another one.
                    // Only a throwaway WebView goes to the transport, since WebView rejects one that
                    // has already loaded a page; it hands its first URL to the bound WebView.
                    final WebView newWindowView = new WebView(this.host);
                    // This client lives only on the throwaway view and is consulted when the new
                    // window begins its first navigation.
                    newWindowView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            // The URL is loaded in the popup's existing WebView and the throwaway
                            // view is destroyed. Returning true stops the throwaway view from
                            // loading the page itself.
                            binding.popupWebView.loadUrl(request.getUrl().toString());
                            newWindowView.destroy();
                            return true;
                        }
                    });
                    webViewTransport.setWebView(newWindowView);
                    message.sendToTarget();
                    return true;
                } else {
                    // Reached when binding is read before the activity has assigned it; the throw
                    // null after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
        }
    }

    /**
     * Leaving fullscreen is handed to the host for each variant: MainActivity.hideCustomView or
     * PopupBrowserActivity.exitFullscreen.
     */
    @Override // android.webkit.WebChromeClient
    public final void onHideCustomView() {
        switch (this.variant) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.host;
                mainActivity.hideCustomView();
                return;
            default:
                PopupBrowserActivity popupBrowserActivity = (PopupBrowserActivity) this.host;
                popupBrowserActivity.exitFullscreen();
                return;
        }
    }

    /**
     * Shows the alert text with a single OK button and returns true, so WebView shows no dialog of
     * its own. The page's script stays blocked until the JsResult is settled. The OK listener
     * (variant 0 or 3) confirms it, and the cancel listener (variant 0 or 2) cancels it when the
     * dialog is dismissed by Back or a tap outside.
     */
    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        switch (this.variant) {
            case 0:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder((MainActivity) this.host);
                dialogBuilder.setMessage(message);
                JsResultClickListener jsResultClickListener = new JsResultClickListener(jsResult, 0);
                dialogBuilder.setPositiveButton(android.R.string.ok, jsResultClickListener);
                dialogBuilder.setOnCancelListener(new JsResultCancelListener(jsResult, 0));
                dialogBuilder.create().show();
                return true;
            default:
                AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder((PopupBrowserActivity) this.host);
                dialogBuilder2.setMessage(message);
                JsResultClickListener jsResultClickListener2 = new JsResultClickListener(jsResult, 3);
                dialogBuilder2.setPositiveButton(android.R.string.ok, jsResultClickListener2);
                dialogBuilder2.setOnCancelListener(new JsResultCancelListener(jsResult, 2));
                dialogBuilder2.create().show();
                return true;
        }
    }

    /**
     * Only variant 0 builds its own dialog. OK confirms, so the page's confirm() returns true;
     * Cancel (listener variant 2) and dismissing the dialog cancel, so it returns false. Other
     * variants use the default WebChromeClient handling.
     */
    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        switch (this.variant) {
            case 0:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder((MainActivity) this.host);
                dialogBuilder.setMessage(message);
                JsResultClickListener jsResultClickListener = new JsResultClickListener(jsResult, 1);
                dialogBuilder.setPositiveButton(android.R.string.ok, jsResultClickListener);
                JsResultClickListener jsResultClickListener2 = new JsResultClickListener(jsResult, 2);
                dialogBuilder.setNegativeButton(android.R.string.cancel, jsResultClickListener2);
                dialogBuilder.setOnCancelListener(new JsResultCancelListener(jsResult, 1));
                dialogBuilder.create().show();
                return true;
            default:
                return super.onJsConfirm(webView, url, message, jsResult);
        }
    }

    /**
     * Progress runs from 0 to 100. The bar stays visible below 100 and is GONE at 100, so 45 shows
     * the bar at 45 and 100 hides it.
     */
    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView webView, int newProgress) {
        switch (this.variant) {
            case 0:
                ActivityMainBinding activityMainBinding = ((MainActivity) this.host).binding;
                if (activityMainBinding != null) {
                    ProgressBar progressBar = activityMainBinding.progressBar;
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                    progressBar.setProgress(newProgress);
                    return;
                } else {
                    // Reading binding before MainActivity sets it throws at this point.
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            default:
                ActivityPopupBrowserBinding activityPopupBrowserBinding = ((PopupBrowserActivity) this.host).binding;
                if (activityPopupBrowserBinding != null) {
                    ProgressBar progressBar2 = activityPopupBrowserBinding.progressBar;
                    progressBar2.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                    progressBar2.setProgress(newProgress);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
        }
    }

    /**
     * Enters fullscreen for a custom view such as HTML5 video. It records the host's orientation
     * and the visibility of the views it is about to hide, then moves the view into
     * fullscreenContainer and hides the regular UI. Finally it keeps the screen on, forces
     * landscape and hides the system bars. The saved values and the callback stay on the host
     * until fullscreen is left.
     */
    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        switch (this.variant) {
            case 0:
                // Without both the view and its callback there is nothing to show and no one to
                // notify later, so the request is ignored.
                if (view == null || customViewCallback == null) {
                    return;
                }
                MainActivity mainActivity = (MainActivity) this.host;
                // Only one custom view is shown at a time. A second request is turned down at once
                // through its own callback, and the first view stays in place.
                if (mainActivity.customView != null) {
                    customViewCallback.onCustomViewHidden();
                    return;
                }
                mainActivity.customView = view;
                mainActivity.customViewCallback = customViewCallback;
                // The orientation is read before it is changed further down, so the value stored
                // is the one in use before fullscreen.
                mainActivity.savedOrientation = mainActivity.getRequestedOrientation();
                ActivityMainBinding activityMainBinding = mainActivity.binding;
                if (activityMainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Each visibility is read here, before the steps below overwrite it, so the host
                // keeps the pre-fullscreen state.
                mainActivity.savedErrorVisibility = activityMainBinding.errorLayout.getVisibility();
                ActivityMainBinding activityMainBinding2 = mainActivity.binding;
                if (activityMainBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                mainActivity.savedRefreshVisibility = activityMainBinding2.swipeRefresh.getVisibility();
                ActivityMainBinding activityMainBinding3 = mainActivity.binding;
                if (activityMainBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                mainActivity.savedLoadingVisibility = activityMainBinding3.progressBar.getVisibility();
                // A View can have only one parent, and addView throws IllegalStateException for a
                // view that is still attached. The view is therefore detached from any current
                // parent first.
                ViewParent parent = view.getParent();
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    viewGroup.removeView(view);
                }
                ActivityMainBinding activityMainBinding4 = mainActivity.binding;
                if (activityMainBinding4 != null) {
                    // The view fills the container in both width and height.
                    activityMainBinding4.fullscreenContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ActivityMainBinding activityMainBinding5 = mainActivity.binding;
                if (activityMainBinding5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Error and refresh become INVISIBLE and keep their layout space. The progress bar
                // below becomes GONE and gives its space up.
                activityMainBinding5.errorLayout.setVisibility(View.INVISIBLE);
                ActivityMainBinding activityMainBinding6 = mainActivity.binding;
                if (activityMainBinding6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityMainBinding6.swipeRefresh.setVisibility(View.INVISIBLE);
                ActivityMainBinding activityMainBinding7 = mainActivity.binding;
                if (activityMainBinding7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityMainBinding7.progressBar.setVisibility(View.GONE);
                ActivityMainBinding activityMainBinding8 = mainActivity.binding;
                if (activityMainBinding8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The container is made visible and then raised above its siblings in drawing
                // order, so the video covers the page.
                activityMainBinding8.fullscreenContainer.setVisibility(View.VISIBLE);
                ActivityMainBinding activityMainBinding9 = mainActivity.binding;
                if (activityMainBinding9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityMainBinding9.fullscreenContainer.bringToFront();
                // The screen stays awake while the view is fullscreen.
                mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Landscape either way up, chosen by the sensor.
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                // MainActivity hides the system bars through its own method, while the popup
                // branch does it inline below.
                mainActivity.hideSystemBars();
                return;
            default:
                if (view == null || customViewCallback == null) {
                    return;
                }
                PopupBrowserActivity popupBrowserActivity = (PopupBrowserActivity) this.host;
                // The same one-at-a-time rule as the MainActivity branch applies: an extra request
                // is turned down through its callback.
                if (popupBrowserActivity.customView != null) {
                    customViewCallback.onCustomViewHidden();
                    return;
                }
                popupBrowserActivity.customView = view;
                popupBrowserActivity.customViewCallback = customViewCallback;
                // The orientation and the app bar and content visibilities are stored on the popup
                // activity before any of them is changed.
                popupBrowserActivity.savedScreenOrientation = popupBrowserActivity.getRequestedOrientation();
                ActivityPopupBrowserBinding activityPopupBrowserBinding = popupBrowserActivity.binding;
                if (activityPopupBrowserBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                popupBrowserActivity.savedAppBarVisibility = activityPopupBrowserBinding.appBar.getVisibility();
                ActivityPopupBrowserBinding activityPopupBrowserBinding2 = popupBrowserActivity.binding;
                if (activityPopupBrowserBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                popupBrowserActivity.savedContentVisibility = activityPopupBrowserBinding2.content.getVisibility();
                // The view is detached from any current parent before it joins the fullscreen
                // container, for the same single-parent reason.
                ViewParent parent2 = view.getParent();
                ViewGroup viewGroup2 = parent2 instanceof ViewGroup ? (ViewGroup) parent2 : null;
                if (viewGroup2 != null) {
                    viewGroup2.removeView(view);
                }
                ActivityPopupBrowserBinding activityPopupBrowserBinding3 = popupBrowserActivity.binding;
                if (activityPopupBrowserBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityPopupBrowserBinding3.fullscreenContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ActivityPopupBrowserBinding activityPopupBrowserBinding4 = popupBrowserActivity.binding;
                if (activityPopupBrowserBinding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Here the app bar and content are the views hidden. Like the main branch, they
                // keep their layout space while invisible.
                activityPopupBrowserBinding4.appBar.setVisibility(View.INVISIBLE);
                ActivityPopupBrowserBinding activityPopupBrowserBinding5 = popupBrowserActivity.binding;
                if (activityPopupBrowserBinding5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityPopupBrowserBinding5.content.setVisibility(View.INVISIBLE);
                ActivityPopupBrowserBinding activityPopupBrowserBinding6 = popupBrowserActivity.binding;
                if (activityPopupBrowserBinding6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityPopupBrowserBinding6.fullscreenContainer.setVisibility(View.VISIBLE);
                ActivityPopupBrowserBinding activityPopupBrowserBinding7 = popupBrowserActivity.binding;
                if (activityPopupBrowserBinding7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityPopupBrowserBinding7.fullscreenContainer.bringToFront();
                popupBrowserActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                popupBrowserActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                // Hide the system bars; a swipe from the edge shows them for a while
                Window window = popupBrowserActivity.getWindow();
                View decorView = popupBrowserActivity.getWindow().getDecorView();
                WindowInsetsControllerCompat systemBarsController = new WindowInsetsControllerCompat(window, decorView);
                systemBarsController.hide(WindowInsetsCompat.Type.systemBars());
                systemBarsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                return;
        }
    }

    /**
     * Opens a system picker for a page's file input and returns true. This tells WebView that the
     * stored callback will be answered later through the host.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        switch (this.variant) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.host;
                // A callback left from an earlier request is answered with null, which ends that
                // request as cancelled before the new callback replaces it.
                ValueCallback valueCallback2 = mainActivity.filePathCallback;
                if (valueCallback2 != null) {
                    valueCallback2.onReceiveValue(null);
                }
                mainActivity.filePathCallback = valueCallback;
                // Missing params or a null accept list fall back to a single type that matches any
                // file.
                String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
                if (acceptTypes == null) {
                    acceptTypes = new String[]{"*/*"};
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // A single non-empty accept type is used directly; several go into EXTRA_MIME_TYPES
                String mimeType = "*/*";
                if (acceptTypes.length == 1) {
                    String acceptType = acceptTypes[0];
                    Intrinsics.checkNotNullExpressionValue(acceptType, "get(...)");
                    if (acceptType.length() > 0) {
                        mimeType = acceptTypes[0];
                    }
                }
                intent.setType(mimeType);
                if (acceptTypes.length > 1) {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
                }
                // Any mode other than MODE_OPEN_MULTIPLE, or missing params, leaves only a single
                // file selectable.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams != null && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
                // createChooser wraps the intent so the user picks the app through a system
                // chooser; its title is left null.
                Intent intentCreateChooser = Intent.createChooser(intent, null);
                Intrinsics.checkNotNullExpressionValue(intentCreateChooser, "createChooser(...)");
                ActivityResultLauncher fileChooserLauncher = mainActivity.fileChooserLauncher;
                // fileChooserLauncher is a field set later on MainActivity; launching before it
                // exists throws instead.
                if (fileChooserLauncher != null) {
                    fileChooserLauncher.launch(intentCreateChooser);
                    return true;
                }
                Intrinsics.throwUninitializedPropertyAccessException("fileChooserLauncher");
                throw null;
            default:
                PopupBrowserActivity popupBrowserActivity = (PopupBrowserActivity) this.host;
                ValueCallback valueCallback3 = popupBrowserActivity.filePathCallback;
                if (valueCallback3 != null) {
                    valueCallback3.onReceiveValue(null);
                }
                // The popup branch ignores the page's accept types and mode, and always asks for
                // one file of any type.
                popupBrowserActivity.filePathCallback = valueCallback;
                Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                intent2.addCategory(Intent.CATEGORY_OPENABLE);
                intent2.setType("*/*");
                Intent intentCreateChooser2 = Intent.createChooser(intent2, null);
                Intrinsics.checkNotNullExpressionValue(intentCreateChooser2, "createChooser(...)");
                popupBrowserActivity.launcher.launch(intentCreateChooser2);
                return true;
        }
    }
}
