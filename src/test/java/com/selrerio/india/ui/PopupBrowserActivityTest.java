/*
 * Robolectric tests of PopupBrowserActivity, the screen that window.open pages open in. open()
 * starts it through the main window's onCreateWindow path, so the intent carries the URL exactly
 * as MainActivity sets it. The clients are then driven directly, as in the main-window tests.
 * Several tests pin where the popup differs: every load gets the splash, the file chooser ignores
 * the page's types, and fullscreen hides the app bar.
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
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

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
public class PopupBrowserActivityTest {
    /**
     * The URL the main window hands on, and the one the popup should load.
     */
    private static final String PAGE = "https://webapp.example/popup";

    /** The popup as the main window's window.open path starts it. */
    private static ActivityController<PopupBrowserActivity> open() {
        // A fully launched main window is needed because the popup's intent comes from its
        // window.open handling.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView opener = main.binding.webView;
        Message message = newWindowMessage(opener);
        shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, message);
        WebView newWindow = ((WebView.WebViewTransport) message.obj).getWebView();
        shadowOf(newWindow).getWebViewClient().shouldOverrideUrlLoading(newWindow, request(PAGE, true));
        // Takes the intent the main window started and builds the popup from it.
        return Robolectric.buildActivity(PopupBrowserActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static WebViewClient client(PopupBrowserActivity p) {
        return shadowOf(p.binding.popupWebView).getWebViewClient();
    }

    private static WebChromeClient chrome(PopupBrowserActivity p) {
        return shadowOf(p.binding.popupWebView).getWebChromeClient();
    }

    @Test
    public void opensTheGivenUrlAndShowsTheInfoBannerAfterHalfASecond() {
        PopupBrowserActivity p = open().get();
        assertEquals(PAGE, shadowOf(p.binding.popupWebView).getLastLoadedUrl());
        assertEquals(View.GONE, p.binding.infoBanner.getVisibility());
        // The banner is posted with a delay: it is gone at first and shown after 500 ms.
        idle(500);
        assertEquals(View.VISIBLE, p.binding.infoBanner.getVisibility());
        assertFalse(p.isFinishing());
    }

    @Test
    public void withoutAUrlItCloses() {
        // An intent with no extra_popup_url makes the popup finish during setup without loading
        // anything.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupBrowserActivity.class);
        PopupBrowserActivity p = Robolectric.buildActivity(PopupBrowserActivity.class, intent).setup().get();
        assertTrue(p.isFinishing());
        assertNull(shadowOf(p.binding.popupWebView).getLastLoadedUrl());
    }

    @Test
    public void navigationGoesBackElseCloses() {
        PopupBrowserActivity p = open().get();
        // The toolbar's navigation button is private to Toolbar, so it is read by reflection in
        // order to click it.
        View navigation = ReflectionHelpers.getField(p.binding.toolbar, "mNavButtonView");
        shadowOf(p.binding.popupWebView).setCanGoBack(true);
        navigation.performClick();
        assertEquals(1, shadowOf(p.binding.popupWebView).getGoBackInvocations());
        assertFalse(p.isFinishing());
        shadowOf(p.binding.popupWebView).setCanGoBack(false);
        navigation.performClick();
        assertTrue(p.isFinishing());

        // resetIsFinishing clears the flag, so each of the following ways to close is checked on
        // its own.
        shadowOf(p).resetIsFinishing();
        p.binding.btnClose.performClick();
        assertTrue(p.isFinishing());
        shadowOf(p).resetIsFinishing();
        // window.close from the page also finishes the popup.
        chrome(p).onCloseWindow(p.binding.popupWebView);
        assertTrue(p.isFinishing());
        shadowOf(p).resetIsFinishing();
        // Unlike in the main window, a lost renderer closes the popup instead of recreating it,
        // and the method still returns true.
        assertTrue(client(p).onRenderProcessGone(p.binding.popupWebView, renderGone(false)));
        assertTrue(p.isFinishing());
    }

    @Test
    public void everyLoadShowsProgressAndSplashUntilCommitFinishOrMainFrameError() {
        PopupBrowserActivity p = open().get();
        WebView web = p.binding.popupWebView;
        View splash = p.binding.splashOverlay;
        // Every load shows progress and the splash, not just the first as in the main window;
        // commit hides the splash at once.
        client(p).onPageStarted(web, PAGE, null);
        assertEquals(View.VISIBLE, p.binding.progressBar.getVisibility());
        assertEquals(View.VISIBLE, splash.getVisibility());
        client(p).onPageCommitVisible(web, PAGE);
        assertEquals(View.GONE, splash.getVisibility());

        client(p).onPageStarted(web, PAGE, null);
        // A load that finishes without a commit ends the progress at once but keeps the splash
        // until its 300 ms fade has run.
        client(p).onPageFinished(web, PAGE);
        assertEquals(View.GONE, p.binding.progressBar.getVisibility());
        assertEquals(View.VISIBLE, splash.getVisibility());
        idle(300);
        assertEquals(View.GONE, splash.getVisibility());

        client(p).onPageStarted(web, PAGE, null);
        // A sub-resource error leaves the splash up, while a main-frame error takes both it and
        // the progress bar down at once.
        client(p).onReceivedError(web, request(PAGE + "/logo.png", false), error());
        assertEquals(View.VISIBLE, splash.getVisibility());
        client(p).onReceivedError(web, request(PAGE, true), error());
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.GONE, p.binding.progressBar.getVisibility());
    }

    @Test
    public void linksSslErrorsAndAlertBehaveAsInTheMainWindow() {
        PopupBrowserActivity p = open().get();
        WebView web = p.binding.popupWebView;
        assertTrue(client(p).shouldOverrideUrlLoading(web, request("tel:123", true)));
        Intent started = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("tel:123"), started.getData());
        assertFalse(client(p).shouldOverrideUrlLoading(web, request(PAGE + "/next", true)));
        // intent: URIs are swallowed without launching anything.
        assertTrue(client(p).shouldOverrideUrlLoading(web, request("intent://x", true)));
        assertNull(shadowOf(p).getNextStartedActivity());

        boolean[] cancelled = {false};
        client(p).onReceivedSslError(web, new SslErrorHandler() {
            @Override public void cancel() { cancelled[0] = true; }
        }, null);
        assertTrue(cancelled[0]);

        List<Boolean> confirmed = new ArrayList<>();
        chrome(p).onJsAlert(web, PAGE, "hello", jsResult(confirmed));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(List.of(true), confirmed);
    }

    @Test
    public void fileUploadAsksForOneFileOfAnyTypeAndHandsThePickOnOnce() {
        PopupBrowserActivity p = open().get();
        WebView web = p.binding.popupWebView;
        List<Uri[]> first = new ArrayList<>();
        // The popup ignores the requested mode and accept types. A second request answers the
        // first with null, and null params are accepted.
        chrome(p).onShowFileChooser(web, first::add, chooserParams(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "image/*"));
        List<Uri[]> second = new ArrayList<>();
        chrome(p).onShowFileChooser(web, second::add, null);
        assertEquals(1, first.size());
        assertNull(first.get(0));

        // Drops the first request's intent, so the next one read is the second.
        shadowOf(p).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult request = shadowOf(p).getNextStartedActivityForResult();
        Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker asks for any type and carries no EXTRA_ALLOW_MULTIPLE extra.
        assertEquals("*/*", pick.getType());
        assertFalse(pick.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));

        Uri picked = Uri.parse("content://files/2");
        shadowOf(p).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The result is delivered twice but handed on once, since the callback is cleared after
        // the first delivery.
        shadowOf(p).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, second.size());
        assertArrayEquals(new Uri[]{picked}, second.get(0));
    }

    @Test
    public void fullscreenVideoHidesAppBarAndContentUntilThePageOrDestroyEndsIt() {
        ActivityController<PopupBrowserActivity> controller = open();
        PopupBrowserActivity p = controller.get();
        int[] hidden = {0};
        View video = new View(p);
        chrome(p).onShowCustomView(video, () -> hidden[0]++);
        assertSame(video, p.binding.fullscreenContainer.getChildAt(0));
        // Fullscreen makes the app bar and content invisible, turns the screen landscape and hides
        // the system bars. A focus change cannot bring the bars back while the video is showing.
        assertEquals(View.INVISIBLE, p.binding.appBar.getVisibility());
        assertEquals(View.INVISIBLE, p.binding.content.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, p.getRequestedOrientation());
        assertFalse(barsShown(p));
        p.getWindow().getInsetsController().show(WindowInsets.Type.systemBars());
        p.onWindowFocusChanged(true);
        assertFalse(barsShown(p));
        chrome(p).onHideCustomView();
        // Leaving fullscreen shows the system bars again, unlike in the main window, which keeps
        // them hidden.
        assertTrue(barsShown(p));
        assertEquals(1, hidden[0]);
        assertEquals(View.VISIBLE, p.binding.appBar.getVisibility());
        assertEquals(View.VISIBLE, p.binding.content.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, p.getRequestedOrientation());

        chrome(p).onShowCustomView(new View(p), () -> hidden[0]++);
        // Destroying while a video is fullscreen ends it through its callback, which brings the
        // count to 2, and destroys the WebView.
        controller.destroy();
        assertEquals(2, hidden[0]);
        assertTrue(shadowOf(p.binding.popupWebView).wasDestroyCalled());
    }

    @Test
    public void backLeavesFullscreenThenGoesBackThenCloses() {
        PopupBrowserActivity p = open().get();
        chrome(p).onShowCustomView(new View(p), () -> { });
        shadowOf(p.binding.popupWebView).setCanGoBack(true);
        // Back leaves fullscreen first and shows the app bar again, without going back in history.
        p.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, p.binding.appBar.getVisibility());
        assertEquals(View.GONE, p.binding.fullscreenContainer.getVisibility());
        assertEquals(0, shadowOf(p.binding.popupWebView).getGoBackInvocations());
        p.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(p.binding.popupWebView).getGoBackInvocations());
        shadowOf(p.binding.popupWebView).setCanGoBack(false);
        p.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(p.isFinishing());
    }

    @Test
    public void newWindowsLoadInThePopupsOwnWebView() {
        PopupBrowserActivity p = open().get();
        Message message = newWindowMessage(p.binding.popupWebView);
        assertTrue(chrome(p).onCreateWindow(p.binding.popupWebView, false, true, message));
        // WebView rejects a WebView that has already loaded, so the new window gets a fresh one.
        WebView newWindow = ((WebView.WebViewTransport) message.obj).getWebView();
        // window.open inside the popup opens no further activity: the new window's first URL is
        // loaded into the popup's own WebView.
        assertNotSame(p.binding.popupWebView, newWindow);
        assertTrue(shadowOf(newWindow).getWebViewClient().shouldOverrideUrlLoading(newWindow, request(PAGE + "/next", true)));
        assertEquals(PAGE + "/next", shadowOf(p.binding.popupWebView).getLastLoadedUrl());
        assertNull(shadowOf(p).getNextStartedActivity());
    }
}
