/*
 * Turns the result of the popup's file-picker activity into the Uri array that a WebView upload
 * expects. It runs FileChooserParams.parseResult on the result code and Intent, then passes the
 * array to the filePathCallback the activity keeps for the pending request.
 */
package actions;

import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.selrerio.india.ui.PopupBrowserActivity;

// Hands the popup's file-chooser result to the page once, then clears the callback.
public final class ResultAction implements ActivityResultCallback<ActivityResult> {
    public final int variant;
    public final PopupBrowserActivity activity;

    public ResultAction(int variant, PopupBrowserActivity activity) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        if (activity.filePathCallback != null) {
            // parseResult yields null for a result that is not RESULT_OK, so a cancelled pick
            // still answers the page, with no files.
            activity.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), result.getData()));
        }
        // The callback is cleared even when nothing was pending, so a second delivery of the same
        // result finds null and does nothing.
        activity.filePathCallback = null;
    }
}
