/*
 * Click handler for PopupBrowserActivity whose variant picks between stepping the popup WebView
 * back and closing the popup. Unlike the back-press callback, it never tries to leave fullscreen
 * first.
 */
package app.browser;

import android.view.View;

import com.selrerio.india.ui.PopupBrowserActivity;

import databinding.ActivityPopupBrowserBinding;
import kotlin.jvm.internal.Intrinsics;

public final class NavClickListener implements View.OnClickListener {
    // 0 navigates back in the page history, any other value closes the popup
    public final int variant;
    public final PopupBrowserActivity activity;

    public NavClickListener(PopupBrowserActivity popupBrowserActivity, int variant) {
        this.variant = variant;
        this.activity = popupBrowserActivity;
    }

    @Override
    public final void onClick(View view) {
        PopupBrowserActivity popupBrowserActivity = activity;
        switch (variant) {
            case 0: {
                ActivityPopupBrowserBinding activityPopupBrowserBinding = popupBrowserActivity.binding;
                // A click before binding is set throws UninitializedPropertyAccessException naming
                // it; the throw null is never reached.
                if (activityPopupBrowserBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                if (activityPopupBrowserBinding.popupWebView.canGoBack()) {
                    ActivityPopupBrowserBinding activityPopupBrowserBinding2 = popupBrowserActivity.binding;
                    if (activityPopupBrowserBinding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityPopupBrowserBinding2.popupWebView.goBack();
                } else {
                    // With no history left, the back control acts like close, so a popup still on
                    // its first page is finished.
                    popupBrowserActivity.finish();
                }
                return;
            }
            default: {
                // Closes regardless of history.
                popupBrowserActivity.finish();
                return;
            }
        }
    }
}
