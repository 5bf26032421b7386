package com.selrerio.india.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.browser.BrowserChromeClient
import app.browser.BrowserWebClient
import app.browser.CallbackRegistry
import app.browser.DeferredMainTask
import app.browser.NoOpDownloadListener
import app.browser.ObserverAdapter
import app.browser.PullRefreshListener
import app.browser.TouchInterceptListener
import com.selrerio.india.R
import databinding.ActivityMainBinding
import network.NetworkUtils
import observers.ObserverCallback
import webview.applyWebViewDefaults

/**
 * MainActivity — hosts the website in a WebView.
 *
 *  - A splash overlay is shown on a fresh start and hidden only once both
 *    the 3-second timer has fired and the page is ready.
 *  - Swipe-to-refresh starts disabled.
 *  - Without a network connection the "no internet" screen is shown.
 */
class MainActivity : AppCompatActivity() {

    // ── View Binding ─────────────────────────────────────────────────────────

    lateinit var binding: ActivityMainBinding

    // ── File Upload ──────────────────────────────────────────────────────────

    @JvmField
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    @JvmField
    var fileChooserLauncher: ActivityResultLauncher<Intent>? = null

    // ── Splash State ─────────────────────────────────────────────────────────

    /** True once the page is ready (used to gate the splash). */
    @JvmField
    var pageReady = false
    /** True once the 3-second delay timer has fired. */
    @JvmField
    var splashTimerDone = false
    /** True once a page has finished; later loads show the progress bar, not the splash. */
    @JvmField
    var pageLoaded = false
    /** True while a main-frame error shows the no-internet screen. */
    @JvmField
    var errorShown = false
    val handler = Handler(Looper.getMainLooper())

    // ── Lifecycle ────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Inflate ViewBinding and set root as content view.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // ── Splash ───────────────────────────────────────────────────────
        if (savedInstanceState == null) {
            // Fresh start – make the splash fully visible and on top, then
            // run its entrance animation.
            val splash = binding.splashOverlay.root
            splash.clearAnimation() // clear leftover view animations before replaying
            splash.alpha = 1f
            splash.visibility = View.VISIBLE
            // Keeps the splash above the WebView and overlays drawn after it in the layout.
            splash.bringToFront()
            startSplashAnimation()

            // After 3 seconds mark the timer as done; the splash hides once
            // the page is ready as well.
            handler.postDelayed(DeferredMainTask(this, 0), 3000)
        } else {
            // Restored state – no splash.
            binding.splashOverlay.root.visibility = View.GONE
            // Both gate flags are set so later hideSplashOverlay calls do nothing while the splash
            // is already GONE.
            pageReady = true
            splashTimerDone = true
        }

        // ── System Bars ──────────────────────────────────────────────────
        hideSystemBars()

        // ── File Chooser ─────────────────────────────────────────────────
        fileChooserLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data))
            // Each callback is answered once, then released.
            filePathCallback = null
        }

        // ── Swipe to Refresh ─────────────────────────────────────────────
        with(binding.swipeRefresh) {
            // Disabled initially.
            isEnabled = false
            setColorSchemeResources(R.color.primary)
            setProgressBackgroundColorSchemeResource(R.color.surface_variant)
            setOnRefreshListener(PullRefreshListener(this@MainActivity, this))
        }

        // ── Retry Button ─────────────────────────────────────────────────
        binding.retryButton.setOnClickListener {
            loadWebsite()
        }

        // ── Back Navigation ──────────────────────────────────────────────
        onBackPressedDispatcher.addCallback(this, CallbackRegistry(this, 0))

        // ── Register Network Callback ────────────────────────────────────
        NetworkUtils.initialize(this)
        NetworkUtils.checkNetwork()
        NetworkUtils.registerNetworkCallback()
        // The observer is tied to this activity's lifecycle and stops receiving updates once it is
        // destroyed.
        NetworkUtils.isConnected.observe(this, ObserverAdapter(ObserverCallback(this)))

        // ── WebView Setup ────────────────────────────────────────────────
        with(binding.webView) {
            applyWebViewDefaults()
            setOnTouchListener(TouchInterceptListener(0))
            webViewClient = BrowserWebClient(this@MainActivity, 0)
            webChromeClient = BrowserChromeClient(this@MainActivity, 0)
            setDownloadListener(NoOpDownloadListener(0))
        }

        // On restore, the back/forward state comes from the bundle and no network check is made.
        if (savedInstanceState != null) {
            binding.webView.restoreState(savedInstanceState)
            showWebContent()
        } else {
            loadWebsite()
        }
    }

    override fun onPause() {
        binding.webView.onPause()
        // Writes cookies to persistent storage so the session survives the process being killed
        // while paused.
        CookieManager.getInstance().flush()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
        CookieManager.getInstance().flush()
    }

    override fun onDestroy() {
        // Drops the pending splash runnable so it cannot touch the binding after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null)
        hideCustomView()
        // Unregister the network callback
        NetworkUtils.networkCallback?.let { cb ->
            try { NetworkUtils.cm?.unregisterNetworkCallback(cb) } catch (_: Exception) {}
        }
        // Cleared so a later NetworkUtils.initialize starts without a stale callback or manager.
        NetworkUtils.networkCallback = null
        NetworkUtils.cm = null
        // Loading is stopped and the page blanked before destroy(); the WebView must not be used
        // after destroy(), so that call stays last.
        binding.webView.stopLoading()
        binding.webView.clearHistory()
        binding.webView.loadUrl("about:blank")
        binding.webView.onPause()
        binding.webView.removeAllViews()
        binding.webView.destroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.webView.saveState(outState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Bars revealed by a swipe or by a dialog taking focus are hidden again once the window
        // regains focus.
        if (hasFocus) hideSystemBars()
    }

    // ── Fullscreen / Custom View ─────────────────────────────────────────────

    @JvmField
    var customView: View? = null
    @JvmField
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    @JvmField
    var savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    @JvmField
    var savedRefreshVisibility = View.VISIBLE
    @JvmField
    var savedErrorVisibility = View.GONE
    @JvmField
    var savedLoadingVisibility = View.GONE

    /**
     * Removes the fullscreen custom view and restores the saved layout state.
     * Returns false if no custom view was shown.
     */
    fun hideCustomView(): Boolean {
        // onDestroy calls this unconditionally, so having no custom view must be a harmless no-op.
        val view = customView ?: return false

        binding.fullscreenContainer.removeView(view)
        binding.fullscreenContainer.visibility = View.GONE
        customView = null

        // The callback is cleared before it is invoked so onCustomViewHidden runs at most once for
        // each shown view.
        val callback = customViewCallback
        customViewCallback = null
        callback?.onCustomViewHidden()

        binding.swipeRefresh.visibility = savedRefreshVisibility
        binding.errorLayout.visibility = savedErrorVisibility
        binding.progressBar.visibility = savedLoadingVisibility

        requestedOrientation = savedOrientation
        // Keep-screen-on is meant only for the fullscreen view, so it is cleared here.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        hideSystemBars()

        return true
    }

    // ── Internal Helpers ─────────────────────────────────────────────────────

    /** Returns the WebView from the binding. */
    fun getWebView(): WebView = binding.webView

    /**
     * Fades out the splash overlay once both [splashTimerDone] and
     * [pageReady] are true.
     */
    fun hideSplashOverlay() {
        // Both the 3-second timer and the page-ready path call this, so the splash fades only on
        // whichever call comes second; the earlier call returns here.
        if (!splashTimerDone || !pageReady) return
        val splash = binding.splashOverlay.root
        if (splash.visibility == View.VISIBLE) {
            splash.animate().alpha(0f).setDuration(250).withEndAction {
                splash.visibility = View.GONE
                // Alpha goes back to 1 after hiding so a later VISIBLE splash shows opaque rather
                // than faded.
                splash.alpha = 1f
            }.start()
        }
    }

    /**
     * Scales and fades in the splash logo, then fades in the tagline and
     * progress indicator.
     */
    private fun startSplashAnimation() {
        // Scale with overshoot plus fade-in for the logo icon
        val logo = binding.splashOverlay.splashLogo
        // false means each child keeps its own interpolator, so the overshoot applies only to the
        // scale.
        val logoSet = AnimationSet(false).apply {
            // Scales from 30% to full size about the view's centre (0.5, 0.5), overshooting
            // slightly with tension 1.5.
            addAnimation(ScaleAnimation(
                0.3f, 1f, 0.3f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                duration = 800
                interpolator = OvershootInterpolator(1.5f)
            })
            addAnimation(AlphaAnimation(0f, 1f).apply { duration = 600 })
        }
        logo.startAnimation(logoSet)

        // Tagline — fade-in, delayed behind logo
        val tagline = binding.splashOverlay.splashTagline
        tagline.startAnimation(
            AlphaAnimation(0f, 1f).apply {
                duration = 500
                // The tagline fades in from 500 to 1000 ms, starting after the logo's 600 ms fade
                // is mostly done.
                startOffset = 500
            }
        )

        // Progress — fade-in, delayed behind tagline
        val progress = binding.splashOverlay.splashProgress
        progress.startAnimation(
            AlphaAnimation(0f, 1f).apply {
                duration = 400
                // Progress fades in from 700 to 1100 ms; every entrance animation ends before the
                // 3000 ms timer.
                startOffset = 700
            }
        )
    }

    /**
     * Hides the system bars; they can be revealed transiently with a swipe.
     */
    fun hideSystemBars() {
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        // A swipe from the edge reveals the bars temporarily instead of leaving them shown.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * Loads the website if connected; otherwise shows the no-internet screen.
     */
    fun loadWebsite() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNoInternet()
            return
        }
        // showWebContent or showNoInternet hides this overlay again.
        binding.loadingOverlay.visibility = View.VISIBLE
        getWebView().loadUrl("https://webapp.example")
    }

    /** Displays the "No Internet" error screen. */
    fun showNoInternet() {
        // Mark page as "done" for the splash gate so the splash can hide.
        pageReady = true
        hideSplashOverlay()
        binding.swipeRefresh.isRefreshing = false
        binding.progressBar.visibility = View.GONE
        binding.loadingOverlay.visibility = View.GONE
        binding.errorIcon.setImageResource(R.drawable.ic_no_internet)
        binding.errorTitle.setText(R.string.no_internet_title)
        binding.errorMessage.setText(R.string.no_internet_message)
        binding.errorLayout.visibility = View.VISIBLE
        getWebView().visibility = View.GONE
    }

    /** Swaps the error layout for the live WebView content. */
    fun showWebContent() {
        binding.errorLayout.visibility = View.GONE
        // Any running view animation is cancelled so it cannot keep drawing the overlay once it is
        // GONE.
        binding.loadingOverlay.clearAnimation()
        binding.loadingOverlay.visibility = View.GONE
        getWebView().visibility = View.VISIBLE
        binding.swipeRefresh.visibility = View.VISIBLE
    }
}
