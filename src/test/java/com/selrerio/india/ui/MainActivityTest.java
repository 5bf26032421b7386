/*
 * Robolectric tests of MainActivity that call its WebViewClient and WebChromeClient directly, as
 * WebView itself would, reading them back through the shadow WebView. Connectivity is faked by
 * setting the shadow ConnectivityManager's active network, always before launch when the offline
 * path is wanted. Timers are run with idle, whose argument the tests treat as milliseconds. Each
 * test starts from a fresh activity built with setup(), which runs create, start and resume.
 */
package com.selrerio.india.ui;

import static com.selrerio.india.ui.WebCalls.barsShown;
import static com.selrerio.india.ui.WebCalls.chooserParams;
import static com.selrerio.india.ui.WebCalls.error;
import static com.selrerio.india.ui.WebCalls.idle;
import static com.selrerio.india.ui.WebCalls.jsResult;
import static com.selrerio.india.ui.WebCalls.newWindowMessage;
import static com.selrerio.india.ui.WebCalls.renderGone;
import static com.selrerio.india.ui.WebCalls.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selrerio.india.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The address the activity loads on start. Tests compare getLastLoadedUrl with it, and null
     * there means loadUrl was never called.
     */
    private static final String SITE = "https://webapp.example";

    /**
     * Uses whatever network the shadow reports, which is connected by default, so the site starts
     * loading.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the client the activity installed on its WebView, so callbacks can be driven without
     * a real page.
     */
    private static WebViewClient client(MainActivity a) {
        return shadowOf(a.binding.webView).getWebViewClient();
    }

    private static WebChromeClient chrome(MainActivity a) {
        return shadowOf(a.binding.webView).getWebChromeClient();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void visible(View view) {
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    private static void gone(View view) {
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void launchLoadsTheSiteUnderTheSplashUntilPageAndTimerAreBothDone() {
        MainActivity a = launch();
        WebView web = a.binding.webView;
        View splash = a.binding.splashOverlay.root;
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
        visible(splash);
        visible(a.binding.loadingOverlay);

        client(a).onPageStarted(web, SITE, null);
        client(a).onPageFinished(web, SITE);
        // The page is done at time zero. After 1000 ms the splash timer has not yet run, so the
        // splash stays. After 3500 ms in total both conditions hold, and it is gone.
        idle(1000);
        visible(splash);
        idle(2500);
        gone(splash);
    }

    @Test
    public void splashTimerThatRunsFirstWaitsForThePage() {
        MainActivity a = launch();
        // Here the timer runs out first, at 3500 ms, with no page finished, so the splash waits.
        // Once the page finishes, 500 ms covers the fade-out and the hide posted after it.
        idle(3500);
        visible(a.binding.splashOverlay.root);
        client(a).onPageFinished(a.binding.webView, SITE);
        idle(500);
        gone(a.binding.splashOverlay.root);
    }

    @Test
    public void withoutConnectionTheNoInternetScreenShowsAndRetryLoadsOnceItIsBack() {
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        // The real NetworkInfo is saved so it can be put back later; null makes the activity see
        // no network at all.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        MainActivity a = launch();
        visible(a.binding.errorLayout);
        gone(a.binding.webView);
        assertNotNull(a.binding.errorIcon.getDrawable());
        assertEquals(a.getString(R.string.no_internet_title), a.binding.errorTitle.getText().toString());
        assertEquals(a.getString(R.string.no_internet_message), a.binding.errorMessage.getText().toString());
        // Offline, the activity does not call loadUrl at all.
        assertNull(shadowOf(a.binding.webView).getLastLoadedUrl());

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Retry loads the site once a network is present again.
        a.binding.retryButton.performClick();
        assertEquals(SITE, shadowOf(a.binding.webView).getLastLoadedUrl());
    }

    @Test
    public void onlyAMainFrameErrorShowsTheScreenAndItsCommittedAndFinishedPageKeepsIt() {
        MainActivity a = launch();
        WebView web = a.binding.webView;
        // A failed sub-resource, such as an image, with isForMainFrame false, is ignored.
        client(a).onReceivedError(web, request(SITE + "/logo.png", false), error());
        gone(a.binding.errorLayout);

        client(a).onReceivedError(web, request(SITE, true), error());
        // Commit and finish still arrive for the failed main-frame load; they must not hide the
        // error screen or show the WebView again.
        client(a).onPageCommitVisible(web, SITE);
        client(a).onPageFinished(web, SITE);
        visible(a.binding.errorLayout);
        gone(web);
    }

    @Test
    public void aReturningConnectionReloadsTheNoInternetScreenAndDestroyUnregisters() {
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // setup registers exactly one default-network callback.
        assertEquals(1, shadowOf(connectivity()).getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity()).getNetworkCallbacks().iterator().next();

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Simulates the connection coming back. NetworkUtils posts the value, so idle(0) is needed
        // to deliver it to the observer before the load can be checked.
        callback.onAvailable(connectivity().getActiveNetwork());
        idle(0);
        assertEquals(SITE, shadowOf(a.binding.webView).getLastLoadedUrl());

        controller.destroy();
        // Destroy unregisters the callback.
        assertTrue(shadowOf(connectivity()).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void pageEventsDriveProgressContentAndRefreshSpinner() {
        MainActivity a = launch();
        WebView web = a.binding.webView;
        client(a).onPageStarted(web, SITE, null);
        visible(a.binding.progressBar);
        visible(a.binding.splashOverlay.root);
        // Progress below 100 shows on the bar, and 100 hides it.
        chrome(a).onProgressChanged(web, 40);
        assertEquals(40, a.binding.progressBar.getProgress());
        chrome(a).onProgressChanged(web, 100);
        gone(a.binding.progressBar);

        client(a).onPageCommitVisible(web, SITE);
        // On commit the activity runs a script containing allowfullscreen, and the loading overlay
        // gives way to the WebView.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("allowfullscreen"));
        gone(a.binding.loadingOverlay);
        visible(web);

        a.binding.swipeRefresh.setRefreshing(true);
        // Finishing a load ends the pull-to-refresh spinner.
        client(a).onPageFinished(web, SITE);
        assertFalse(a.binding.swipeRefresh.isRefreshing());
        idle(3500);
        gone(a.binding.splashOverlay.root);

        // A later navigation shows the progress bar again but not the splash, which belongs to the
        // first load only.
        client(a).onPageStarted(web, SITE + "/next", null);
        visible(a.binding.progressBar);
        gone(a.binding.splashOverlay.root);
    }

    @Test
    public void outsideLinksOpenByActionViewAndOtherSchemesAreBlocked() {
        MainActivity a = launch();
        WebView web = a.binding.webView;
        // Phone, mail, SMS and messaging links return true and go to another app as ACTION_VIEW
        // with the same Uri.
        for (String url : new String[]{"tel:123", "mailto:a@b.example", "sms:123", "https://wa.me/123"}) {
            assertTrue(url, client(a).shouldOverrideUrlLoading(web, request(url, true)));
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(url), started.getData());
        }
        // A link on the site itself returns false, so the WebView loads it. Plain http to the same
        // host and javascript: are swallowed without starting anything.
        assertFalse(client(a).shouldOverrideUrlLoading(web, request(SITE + "/page", true)));
        assertTrue(client(a).shouldOverrideUrlLoading(web, request("http://webapp.example", true)));
        assertTrue(client(a).shouldOverrideUrlLoading(web, request("javascript:alert(1)", true)));
        assertNull(shadowOf(a).getNextStartedActivity());
        // The blocked links were not loaded either; the last load is still the start page.
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sslErrorCancelsAndALostRendererIsDestroyedAndRecreated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        WebView web = a.binding.webView;
        boolean[] cancelled = {false};
        // The SSL error is answered with cancel, so the page does not load.
        client(a).onReceivedSslError(web, new SslErrorHandler() {
            @Override public void cancel() { cancelled[0] = true; }
        }, null);
        assertTrue(cancelled[0]);

        // Killed by the system, not crashed: the dead WebView must still go.
        assertTrue(client(a).onRenderProcessGone(web, renderGone(false)));
        // Returning true tells WebView the loss was handled; the activity destroys the dead
        // WebView and removes it from its parent.
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(web.getParent());
        idle(0);
        // After one looper turn the controller holds a different activity, so the screen was
        // recreated and the old activity is destroyed.
        assertNotSame(a, controller.get());
        assertTrue(a.isDestroyed());
    }

    @Test
    public void javaScriptDialogsAnswerThePage() {
        MainActivity a = launch();
        WebView web = a.binding.webView;
        List<Boolean> confirmed = new ArrayList<>();
        chrome(a).onJsAlert(web, SITE, "hello", jsResult(confirmed));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        chrome(a).onJsConfirm(web, SITE, "sure?", jsResult(confirmed));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(List.of(true, true), confirmed);

        JsResult cancelled = jsResult(confirmed);
        chrome(a).onJsConfirm(web, SITE, "sure?", cancelled);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        JsResult dismissed = jsResult(confirmed);
        chrome(a).onJsConfirm(web, SITE, "sure?", dismissed);
        ShadowDialog.getLatestDialog().onBackPressed();
        idle(0);
        assertTrue(shadowOf(cancelled).wasCancelled());
        assertTrue(shadowOf(dismissed).wasCancelled());
        assertEquals(2, confirmed.size());
    }

    @Test
    public void fileChooserFollowsAcceptTypesAndModeAndAnswersEachRequestOnce() {
        MainActivity a = launch();
        WebView web = a.binding.webView;
        List<Uri[]> first = new ArrayList<>();
        // A single-file request: the chooser wraps GET_CONTENT with the page's one accept type and
        // no multiple selection.
        chrome(a).onShowFileChooser(web, first::add, chooserParams(WebChromeClient.FileChooserParams.MODE_OPEN, "image/*"));
        Intent single = shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, single.getAction());
        assertEquals("image/*", single.getType());
        assertFalse(single.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));

        List<Uri[]> second = new ArrayList<>();
        // A second request while the first is pending answers the first with null, so that page is
        // not left waiting.
        chrome(a).onShowFileChooser(web, second::add,
                chooserParams(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "image/*", "application/pdf"));
        assertEquals(1, first.size());
        assertNull(first.get(0));
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        Intent several = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", several.getType());
        assertArrayEquals(new String[]{"image/*", "application/pdf"}, several.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(several.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Uri picked = Uri.parse("content://files/1");
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The same result delivered twice reaches the callback once, because it is cleared after
        // the first.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, second.size());
        assertArrayEquals(new Uri[]{picked}, second.get(0));
    }

    @Test
    public void fullscreenViewFillsTheContainerOneAtATimeAndHidingRestores() {
        MainActivity a = launch();
        View video = new View(a);
        int[] hidden = {0, 0};
        // In fullscreen the video fills the container, and the page and error views become
        // invisible rather than gone. The screen turns landscape, stays on, and hides the system
        // bars.
        chrome(a).onShowCustomView(video, () -> hidden[0]++);
        assertSame(video, a.binding.fullscreenContainer.getChildAt(0));
        visible(a.binding.fullscreenContainer);
        assertEquals(View.INVISIBLE, a.binding.swipeRefresh.getVisibility());
        assertEquals(View.INVISIBLE, a.binding.errorLayout.getVisibility());
        gone(a.binding.progressBar);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(barsShown(a));

        // A second custom view while one is showing is refused at once through its own callback,
        // and the container still holds one child.
        chrome(a).onShowCustomView(new View(a), () -> hidden[1]++);
        assertEquals(1, hidden[1]);
        assertEquals(1, a.binding.fullscreenContainer.getChildCount());

        // Hiding calls the first view's callback and restores the orientation, the screen timeout
        // and the layout. The error screen returns to gone because it was not showing before.
        chrome(a).onHideCustomView();
        assertEquals(1, hidden[0]);
        gone(a.binding.fullscreenContainer);
        visible(a.binding.swipeRefresh);
        gone(a.binding.errorLayout);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void windowOpenHandsItsFirstUrlToThePopup() {
        MainActivity a = launch();
        Message message = newWindowMessage(a.binding.webView);
        assertTrue(chrome(a).onCreateWindow(a.binding.webView, false, true, message));
        WebView newWindow = ((WebView.WebViewTransport) message.obj).getWebView();
        // The new window's client catches its first navigation and opens PopupBrowserActivity with
        // that URL in extra_popup_url.
        shadowOf(newWindow).getWebViewClient().shouldOverrideUrlLoading(newWindow, request(SITE + "/popup", true));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(PopupBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SITE + "/popup", started.getStringExtra("extra_popup_url"));
    }

    @Test
    public void backLeavesFullscreenThenGoesBackThenCloses() {
        MainActivity a = launch();
        chrome(a).onShowCustomView(new View(a), () -> { });
        shadowOf(a.binding.webView).setCanGoBack(true);
        // Back first leaves fullscreen without navigating, even though the WebView could go back.
        a.getOnBackPressedDispatcher().onBackPressed();
        gone(a.binding.fullscreenContainer);
        assertEquals(0, shadowOf(a.binding.webView).getGoBackInvocations());

        // Back then goes back in history while it can, and finishes the activity only when there
        // is no history.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(a.binding.webView).getGoBackInvocations());
        assertFalse(a.isFinishing());

        shadowOf(a.binding.webView).setCanGoBack(false);
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsAndStartsDisabled() {
        MainActivity a = launch();
        SwipeRefreshLayout refresh = a.binding.swipeRefresh;
        assertFalse(refresh.isEnabled());
        // The listener is read from SwipeRefreshLayout's private mListener because the class has
        // no getter for it.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(refresh, "mListener");
        listener.onRefresh();
        assertEquals(1, shadowOf(a.binding.webView).getReloadInvocations());
    }

    @Test
    public void restoredActivityShowsContentWithoutSplashOrNewLoad() {
        Bundle state = new Bundle();
        Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(state);
        // A second activity created from the first one's saved state skips the splash, shows the
        // WebView and makes no loadUrl call.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        gone(a.binding.splashOverlay.root);
        visible(a.binding.webView);
        gone(a.binding.errorLayout);
        assertNull(shadowOf(a.binding.webView).getLastLoadedUrl());
    }

    @Test
    public void lifecycleKeepsTheWebViewInStepAndIgnoresDownloadsAndParentTouches() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        WebView web = a.binding.webView;
        assertFalse(barsShown(a));
        // Showing the bars and then regaining focus hides them again, so the window stays
        // immersive.
        a.getWindow().getInsetsController().show(WindowInsets.Type.systemBars());
        a.onWindowFocusChanged(true);
        assertFalse(barsShown(a));

        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());

        // A download starts nothing, and no activity is launched for the file.
        shadowOf(web).getDownloadListener().onDownloadStart(SITE + "/file.zip", "agent", "", "application/zip", 10);
        assertNull(shadowOf(a).getNextStartedActivity());

        boolean[] disallowed = {false};
        FrameLayout parent = new FrameLayout(a) {
            @Override public void requestDisallowInterceptTouchEvent(boolean disallow) { disallowed[0] = disallow; }
        };
        View child = new View(a);
        parent.addView(child);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        // On touch-down the listener asks the touched view's parent not to intercept. It returns
        // false, so the WebView still handles the touch.
        assertFalse(shadowOf(web).getOnTouchListener().onTouch(child, down));
        assertTrue(disallowed[0]);

        controller.destroy();
        // Destroying the activity also destroys the WebView.
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
