/*
 * Back-press callback whose mode picks the target activity held in owner. Mode 0 casts owner to
 * MainActivity and mode 1 to PopupBrowserActivity. Any other mode, including the 2 set for a
 * ViewModelStoreOwner, makes a press do nothing. The boolean passed to OnBackPressedCallback sets
 * whether the callback starts enabled.
 */
package app.browser;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelStoreOwner;

import com.selrerio.india.ui.MainActivity;
import com.selrerio.india.ui.PopupBrowserActivity;

public final class CallbackRegistry extends OnBackPressedCallback {
    public final ArrayList entries;
    public final CopyOnWriteArrayList listeners;
    public Object owner;
    public int mode;

    public CallbackRegistry(boolean enabled) {
        super(enabled);
        this.entries = new ArrayList();
        this.listeners = new CopyOnWriteArrayList<>();
    }

    public CallbackRegistry(ViewModelStoreOwner storeOwner) {
        this(false);
        // A registry built for a ViewModelStoreOwner starts disabled with mode 2; one built for an
        // activity starts enabled with the given mode.
        this.mode = 2;
        this.owner = storeOwner;
    }

    public CallbackRegistry(AppCompatActivity activity, int mode) {
        this(true);
        this.mode = mode;
        this.owner = activity;
    }

    // Back leaves fullscreen first, then steps back through the page history, then closes.
    @Override
    public final void handleOnBackPressed() {
        switch (mode) {
            case 0: {
                MainActivity mainActivity = (MainActivity) owner;
                // A true result from hideCustomView means the press only closed fullscreen
                // content, so history and finish are left untouched.
                if (mainActivity.hideCustomView()) {
                    return;
                }
                if (mainActivity.getWebView().canGoBack()) {
                    mainActivity.getWebView().goBack();
                } else {
                    mainActivity.finish();
                }
                return;
            }
            case 1: {
                PopupBrowserActivity popupBrowserActivity = (PopupBrowserActivity) owner;
                if (popupBrowserActivity.exitFullscreen()) {
                    return;
                }
                // The popup WebView's own history decides between goBack and finish, the same test
                // NavClickListener uses.
                if (popupBrowserActivity.binding.popupWebView.canGoBack()) {
                    popupBrowserActivity.binding.popupWebView.goBack();
                } else {
                    popupBrowserActivity.finish();
                }
                return;
            }
        }
    }
}
