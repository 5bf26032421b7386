/*
 * Drives the page-load lifecycle of a WebView for one of two host activities, chosen by variant.
 * Each callback updates the matching activity's progress bar, splash overlay and error state. A
 * load runs onPageStarted (show progress, maybe the splash), then onPageCommitVisible and
 * onPageFinished (inject the iframe fullscreen script, reveal content, hide overlays), and
 * onReceivedError can switch the main screen to its no-internet view. For MainActivity the flags
 * errorShown, pageLoaded and splashTimerDone are shared with the activity and gate which steps
 * run, and pageReady is set here for it. Link taps are filtered by scheme, certificate errors
 * cancel the load, and a lost renderer rebuilds or closes the host.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.selrerio.india.ui.MainActivity;
import com.selrerio.india.ui.PopupBrowserActivity;

import anim.DelayedHideTask;
import databinding.ActivityMainBinding;
import databinding.ActivityPopupBrowserBinding;
import kotlin.jvm.internal.Intrinsics;

/**
 * Each lifecycle callback picks its branch from variant and casts host to the matching activity,
 * so a host of the wrong type for its variant fails with ClassCastException. onReceivedSslError
 * never casts, and onReceivedError casts in variant 0 only for main-frame errors.
 */
public final class BrowserWebClient extends WebViewClient {
    // 0 serves MainActivity, any other value PopupBrowserActivity
    public final int variant;
    public final AppCompatActivity host;

    public BrowserWebClient(AppCompatActivity host, int variant) {
        this.variant = variant;
        this.host = host;
    }

    /**
     * Fires when the new page is ready to draw, which comes before onPageFinished for the same
     * load, so both branches reveal the page here and then again in onPageFinished.
     */
    @Override
    public final void onPageCommitVisible(WebView web, String url) {
        switch (variant) {
            case 0: {
                MainActivity mainActivity = (MainActivity) host;
                super.onPageCommitVisible(web, url);
                // The window.__appFullscreenObserver guard stops a second run on the same
                // document, as onPageFinished does, from adding another observer. A rerun of
                // enable() leaves frames that already list fullscreen unchanged.
                if (web != null) {
                    // Lets iframes go fullscreen, including ones added to the page later
                    web.evaluateJavascript("\n        (() => {\n          const enable = (root) => {\n            root.querySelectorAll?.('iframe').forEach((frame) => {\n              frame.setAttribute('allowfullscreen', 'true');\n              frame.setAttribute('webkitallowfullscreen', 'true');\n              const allow = frame.getAttribute('allow') || '';\n              if (!allow.split(';').some(value => value.trim() === 'fullscreen')) {\n                frame.setAttribute('allow', allow ? allow + '; fullscreen' : 'fullscreen');\n              }\n            });\n          };\n          enable(document);\n          if (!window.__appFullscreenObserver) {\n            window.__appFullscreenObserver = new MutationObserver((changes) => {\n              changes.forEach((change) => change.addedNodes.forEach((node) => {\n                if (node.nodeType === Node.ELEMENT_NODE) {\n                  if (node.tagName === 'IFRAME') enable(node.parentNode || document);\n                  else enable(node);\n                }\n              }));\n            });\n            window.__appFullscreenObserver.observe(document.documentElement, {\n              childList: true,\n              subtree: true\n            });\n          }\n        })();\n    ", null);
                }
                // Content is shown as soon as the first paint is committed, without waiting for
                // onPageFinished.
                // As there, a main-frame error keeps the no-internet screen.
                if (!mainActivity.errorShown) {
                    mainActivity.showWebContent();
                }
                return;
            }
            default: {
                PopupBrowserActivity popupBrowserActivity = (PopupBrowserActivity) host;
                super.onPageCommitVisible(web, url);
                if (web != null) {
                    // Example of the allow rewrite: an iframe with allow "autoplay" ends up with
                    // "autoplay; fullscreen", an empty or missing allow becomes "fullscreen", and
                    // "autoplay; fullscreen" is kept as is because each part is trimmed before the
                    // compare. The null callback means the script's result is ignored.
                    web.evaluateJavascript("\n        (() => {\n          const enable = (root) => {\n            root.querySelectorAll?.('iframe').forEach((frame) => {\n              frame.setAttribute('allowfullscreen', 'true');\n              frame.setAttribute('webkitallowfullscreen', 'true');\n              const allow = frame.getAttribute('allow') || '';\n              if (!allow.split(';').some(value => value.trim() === 'fullscreen')) {\n                frame.setAttribute('allow', allow ? allow + '; fullscreen' : 'fullscreen');\n              }\n            });\n          };\n          enable(document);\n          if (!window.__appFullscreenObserver) {\n            window.__appFullscreenObserver = new MutationObserver((changes) => {\n              changes.forEach((change) => change.addedNodes.forEach((node) => {\n                if (node.nodeType === Node.ELEMENT_NODE) {\n                  if (node.tagName === 'IFRAME') enable(node.parentNode || document);\n                  else enable(node);\n                }\n              }));\n            });\n            window.__appFullscreenObserver.observe(document.documentElement, {\n              childList: true,\n              subtree: true\n            });\n          }\n        })();\n    ", null);
                }
                // The popup keeps no error flag, so its overlay is dropped at first paint even
                // after a main-frame error has been reported for this load.
                ActivityPopupBrowserBinding activityPopupBrowserBinding = popupBrowserActivity.binding;
                // binding is a late-initialized property: while it is null the helper throws
                // UninitializedPropertyAccessException naming it, and the throw null after it is
                // never reached. The same pattern guards every binding read below.
                if (activityPopupBrowserBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // A fade started on the overlay by onPageFinished is cancelled first, so the
                // overlay goes straight to GONE instead of finishing its 300 ms animation.
                activityPopupBrowserBinding.splashOverlay.clearAnimation();
                ActivityPopupBrowserBinding activityPopupBrowserBinding2 = popupBrowserActivity.binding;
                if (activityPopupBrowserBinding2 != null) {
                    activityPopupBrowserBinding2.splashOverlay.setVisibility(View.GONE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
        }
    }

    @Override
    public final void onPageFinished(WebView web, String url) {
        switch (variant) {
            case 0: {
                MainActivity mainActivity = (MainActivity) host;
                super.onPageFinished(web, url);
                if (web != null) {
                    // Injected again at finish so enable(document) also covers iframes present at
                    // this point; the observer guard keeps a second observer from being created.
                    web.evaluateJavascript("\n        (() => {\n          const enable = (root) => {\n            root.querySelectorAll?.('iframe').forEach((frame) => {\n              frame.setAttribute('allowfullscreen', 'true');\n              frame.setAttribute('webkitallowfullscreen', 'true');\n              const allow = frame.getAttribute('allow') || '';\n              if (!allow.split(';').some(value => value.trim() === 'fullscreen')) {\n                frame.setAttribute('allow', allow ? allow + '; fullscreen' : 'fullscreen');\n              }\n            });\n          };\n          enable(document);\n          if (!window.__appFullscreenObserver) {\n            window.__appFullscreenObserver = new MutationObserver((changes) => {\n              changes.forEach((change) => change.addedNodes.forEach((node) => {\n                if (node.nodeType === Node.ELEMENT_NODE) {\n                  if (node.tagName === 'IFRAME') enable(node.parentNode || document);\n                  else enable(node);\n                }\n              }));\n            });\n            window.__appFullscreenObserver.observe(document.documentElement, {\n              childList: true,\n              subtree: true\n            });\n          }\n        })();\n    ", null);
                }
                // pageLoaded is the flag onPageStarted checks before showing the splash, and no
                // method in this class sets it back to false.
                mainActivity.pageReady = true;
                // hideSplashOverlay runs before the views change. The separate fade further down
                // runs only when splashTimerDone is already set.
                mainActivity.hideSplashOverlay();
                mainActivity.pageLoaded = true;
                ActivityMainBinding activityMainBinding = mainActivity.binding;
                if (activityMainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Hides the progress bar that onPageStarted showed, whatever the outcome of the
                // load.
                activityMainBinding.progressBar.setVisibility(View.GONE);
                ActivityMainBinding activityMainBinding2 = mainActivity.binding;
                if (activityMainBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Clears the pull-to-refresh spinner at the end of each load, whatever started it.
                activityMainBinding2.swipeRefresh.setRefreshing(false);
                // Same errorShown gate as in onPageCommitVisible. onPageFinished is still called
                // after a failed load, and errorShown set by onReceivedError then keeps the
                // no-internet screen in place.
                if (!mainActivity.errorShown) {
                    mainActivity.showWebContent();
                }
                ActivityMainBinding activityMainBinding3 = mainActivity.binding;
                if (activityMainBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The main overlay is a nested binding, so its root view is the one faded and
                // hidden.
                View splashOverlay = activityMainBinding3.splashOverlay.root;
                // The splash waits for the 3-second timer as well; DeferredMainTask fades it then.
                if (!mainActivity.splashTimerDone) {
                    return;
                }
                // The overlay fades only if it is still VISIBLE. fillAfter keeps it
                // transparent until the task posted for the same 300 ms runs as the fade ends.
                if (splashOverlay.getVisibility() == View.VISIBLE) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    // The fade length and the postDelayed delay are both 300 ms; changing one
                    // without the other makes the hide land before or after the fade ends.
                    alphaAnimation.setDuration(300L);
                    alphaAnimation.setFillAfter(true);
                    splashOverlay.startAnimation(alphaAnimation);
                    splashOverlay.postDelayed(new DelayedHideTask(splashOverlay, 2), 300L);
                    return;
                }
                return;
            }
            default: {
                PopupBrowserActivity popupBrowserActivity = (PopupBrowserActivity) host;
                super.onPageFinished(web, url);
                if (web != null) {
                    web.evaluateJavascript("\n        (() => {\n          const enable = (root) => {\n            root.querySelectorAll?.('iframe').forEach((frame) => {\n              frame.setAttribute('allowfullscreen', 'true');\n              frame.setAttribute('webkitallowfullscreen', 'true');\n              const allow = frame.getAttribute('allow') || '';\n              if (!allow.split(';').some(value => value.trim() === 'fullscreen')) {\n                frame.setAttribute('allow', allow ? allow + '; fullscreen' : 'fullscreen');\n              }\n            });\n          };\n          enable(document);\n          if (!window.__appFullscreenObserver) {\n            window.__appFullscreenObserver = new MutationObserver((changes) => {\n              changes.forEach((change) => change.addedNodes.forEach((node) => {\n                if (node.nodeType === Node.ELEMENT_NODE) {\n                  if (node.tagName === 'IFRAME') enable(node.parentNode || document);\n                  else enable(node);\n                }\n              }));\n            });\n            window.__appFullscreenObserver.observe(document.documentElement, {\n              childList: true,\n              subtree: true\n            });\n          }\n        })();\n    ", null);
                }
                ActivityPopupBrowserBinding activityPopupBrowserBinding = popupBrowserActivity.binding;
                if (activityPopupBrowserBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The popup has no splash timer, so on finish only the overlay's visibility
                // decides whether it fades.
                activityPopupBrowserBinding.progressBar.setVisibility(View.GONE);
                ActivityPopupBrowserBinding activityPopupBrowserBinding2 = popupBrowserActivity.binding;
                if (activityPopupBrowserBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                View splashOverlay = activityPopupBrowserBinding2.splashOverlay;
                // If onPageCommitVisible has already set the overlay GONE for this load, no fade
                // is started.
                if (splashOverlay.getVisibility() == View.VISIBLE) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(300L);
                    alphaAnimation.setFillAfter(true);
                    splashOverlay.startAnimation(alphaAnimation);
                    splashOverlay.postDelayed(new DelayedHideTask(splashOverlay, 3), 300L);
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void onPageStarted(WebView web, String url, Bitmap favicon) {
        switch (variant) {
            case 0: {
                super.onPageStarted(web, url, favicon);
                MainActivity mainActivity = (MainActivity) host;
                // Clearing errorShown at each start lets a retry or new navigation reveal content
                // again. onReceivedError can set it back during this load.
                mainActivity.errorShown = false;
                ActivityMainBinding activityMainBinding = mainActivity.binding;
                if (activityMainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The progress bar is shown for every navigation, first or not.
                activityMainBinding.progressBar.setVisibility(View.VISIBLE);
                // The splash covers only loads before the first finished page. Later navigations
                // show just the progress bar.
                if (!mainActivity.pageLoaded) {
                    ActivityMainBinding activityMainBinding2 = mainActivity.binding;
                    if (activityMainBinding2 != null) {
                        activityMainBinding2.splashOverlay.root.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                return;
            }
            default: {
                super.onPageStarted(web, url, favicon);
                PopupBrowserActivity popupBrowserActivity = (PopupBrowserActivity) host;
                ActivityPopupBrowserBinding activityPopupBrowserBinding = popupBrowserActivity.binding;
                if (activityPopupBrowserBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The popup shows its splash overlay on every page start, not only the first. It
                // is hidden again at first paint or on a main-frame error.
                activityPopupBrowserBinding.progressBar.setVisibility(View.VISIBLE);
                ActivityPopupBrowserBinding activityPopupBrowserBinding2 = popupBrowserActivity.binding;
                if (activityPopupBrowserBinding2 != null) {
                    activityPopupBrowserBinding2.splashOverlay.setVisibility(View.VISIBLE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
        }
    }

    @Override
    public final void onReceivedError(WebView web, WebResourceRequest req, WebResourceError err) {
        switch (variant) {
            case 0: {
                super.onReceivedError(web, req, err);
                // Only main-frame failures count. Errors for subresources such as images, scripts
                // or iframes leave the page as it is, and a null request is treated the same way.
                if (req != null && req.isForMainFrame()) {
                    MainActivity mainActivity = (MainActivity) host;
                    // errorShown is set before showNoInternet so that the commit and finish
                    // callbacks of this load skip showWebContent.
                    mainActivity.errorShown = true;
                    mainActivity.showNoInternet();
                    return;
                }
                return;
            }
            default: {
                PopupBrowserActivity popupBrowserActivity = (PopupBrowserActivity) host;
                super.onReceivedError(web, req, err);
                if (req != null && req.isForMainFrame()) {
                    ActivityPopupBrowserBinding activityPopupBrowserBinding = popupBrowserActivity.binding;
                    if (activityPopupBrowserBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The popup has no error screen or flag. A main-frame error only removes its
                    // progress bar and overlay.
                    activityPopupBrowserBinding.progressBar.setVisibility(View.GONE);
                    ActivityPopupBrowserBinding activityPopupBrowserBinding2 = popupBrowserActivity.binding;
                    if (activityPopupBrowserBinding2 != null) {
                        activityPopupBrowserBinding2.splashOverlay.setVisibility(View.GONE);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView web, SslErrorHandler handler, SslError err) {
        switch (variant) {
            case 0:
                // Any certificate error cancels the request in both variants. super is not called,
                // nothing is shown by this method, and a null handler is ignored.
                if (handler != null) {
                    handler.cancel();
                    return;
                }
                return;
            default:
                if (handler != null) {
                    handler.cancel();
                    return;
                }
                return;
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
        switch (variant) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.host;
                // Any renderer loss, crash or kill, removes and destroys the dead WebView and recreates the
                // activity. Returning true in every case tells WebView the app handled the loss,
                // which keeps the process from being killed with it.
                if (detail != null) {
                    // With a null webView only the recreate below runs.
                    if (webView != null) {
                        ViewParent parent = webView.getParent();
                        // getParent may return null or a ViewParent that is not a ViewGroup. In
                        // both cases the removal is skipped and the WebView is still destroyed.
                        ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                        if (group != null) {
                            group.removeView(webView);
                        }
                        webView.destroy();
                    }
                    // recreate() rebuilds the activity, while this client's host field still
                    // refers to the old instance.
                    mainActivity.recreate();
                }
                // When detail is null nothing is removed or recreated, but true is still returned.
                return true;
            }
            default: {
                PopupBrowserActivity activity = (PopupBrowserActivity) this.host;
                // The popup makes no attempt to rebuild. It is finished, and its WebView is not
                // removed or destroyed here.
                activity.finish();
                return true;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView web, WebResourceRequest request) {
        switch (variant) {
            case 0: {
                MainActivity mainActivity = (MainActivity) host;
                if (request != null) {
                    Uri url = request.getUrl();
                    if (url != null) {
                        String uri = url.toString();
                        if (uri != null) {
                            if (!uri.startsWith("tel:") && !uri.startsWith("mailto:") && !uri.startsWith("sms:")
                                    && !uri.startsWith("https://wa.me/")) {
                                if (uri.startsWith("https://")) {
                                    // Returning false lets the WebView load the https link itself.
                                    return false;
                                }
                                // any other scheme is blocked
                            } else {
                                try {
                                    // startActivity throws ActivityNotFoundException when no app
                                    // handles the URI. It is swallowed, so the tap does nothing
                                    // and true is still returned.
                                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                                } catch (Exception unused) {
                                }
                            }
                            // Reached both for the external schemes and for blocked ones, so
                            // neither kind is loaded in the WebView.
                            return true;
                        }
                    }
                }
                // A null request or URL falls through to false, so WebView loads the request as
                // usual.
                return false;
            }
            default: {
                PopupBrowserActivity popupBrowserActivity = (PopupBrowserActivity) host;
                if (request != null) {
                    Uri url = request.getUrl();
                    if (url != null) {
                        String uri = url.toString();
                        if (uri != null) {
                            // Same scheme rules as variant 0. Only the activity that starts the
                            // external intent differs.
                            if (!uri.startsWith("tel:") && !uri.startsWith("mailto:") && !uri.startsWith("sms:")
                                    && !uri.startsWith("https://wa.me/")) {
                                if (uri.startsWith("https://")) {
                                    return false;
                                }
                                // any other scheme is blocked
                            } else {
                                try {
                                    popupBrowserActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                                } catch (Exception unused) {
                                }
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }
}
